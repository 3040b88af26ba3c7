package com.pelrolix.navigationfragment.manager.micromanagers;

import java.util.Stack;

public class ManagerState {

    public boolean isTablet;
    public boolean isPortrait;

    // The tag's are stored so that the fragments can be looked up in the fragment manager
    public Stack<String> fragmentTagStack = new Stack<>();
}
