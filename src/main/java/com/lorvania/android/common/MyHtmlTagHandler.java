package com.lorvania.android.common;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

import java.util.ArrayList;
import java.util.List;

/**
 * Renders the list tags of news HTML that Html.fromHtml passes on: ul and ol, with their li
 * items as "• " or "1. " lines. Lists may nest.
 */
public class MyHtmlTagHandler implements Html.TagHandler {

    /**
     * One entry per open list: -1 for ul, otherwise the last number used in that ol.
     */
    private final List<Integer> lists = new ArrayList<Integer>();

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (tag.equalsIgnoreCase("ul") || tag.equalsIgnoreCase("ol")) {
            if (opening) {
                lists.add(tag.equalsIgnoreCase("ul") ? -1 : 0);
            } else if (!lists.isEmpty()) {
                lists.remove(lists.size() - 1);
            }
            newLine(output);
        } else if (tag.equalsIgnoreCase("li")) {
            newLine(output);
            if (opening) {
                int last = lists.isEmpty() ? -1 : lists.get(lists.size() - 1);
                for (int i = 1; i < lists.size(); i++) {
                    output.append("    ");
                }
                if (last < 0) {
                    output.append("• ");
                } else {
                    lists.set(lists.size() - 1, last + 1);
                    output.append(String.valueOf(last + 1)).append(". ");
                }
            }
        }
    }

    private void newLine(Editable output) {
        if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
            output.append("\n");
        }
    }
}
