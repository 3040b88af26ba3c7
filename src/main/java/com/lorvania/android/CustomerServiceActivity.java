/*
 * Support-ticket form (opened by the "CreateNewTicket" event): subject, message, the game (picked
 * from the games list), server and character, plus optional pictures picked from the device. The
 * ticket goes to the support service (NetworkOperator adds the stored Appota token); pictures go
 * with it as one "attachments" field (a JSON array of Base64 JPEGs). The server's answer is shown:
 * the new ticket's id, or its message.
 */
package com.lorvania.android;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lorvania.android.adapter.AttachmentViewHolder;
import com.lorvania.android.adapter.GameSpinnerAdapter;
import com.lorvania.android.common.JsonUtil;
import com.lorvania.android.common.Util;
import com.lorvania.android.model.Attachment;
import com.lorvania.android.model.Game;
import com.lorvania.android.network.CancelableCallback;
import com.lorvania.android.network.NetworkOperator;
import com.ralvidex.easyrecycleradapters.adapter.EasyRecyclerAdapter;
import com.ralvidex.easyrecycleradapters.adapter.EasyViewHolder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The chosen pictures live in the attachments list. The recycler adapter only mirrors that list,
 * and showAttachments rebuilds it after each add or remove.
 */
public class CustomerServiceActivity extends BaseActivity {
    /**
     * TAG is passed to every CancelableCallback made here and to CancelableCallback.cancel in
     * onDestroy, so both uses must keep the same value.
     */
    private static final String TAG = CustomerServiceActivity.class.getSimpleName();
    /**
     * Request code for the picture chooser; onActivityResult ignores results that carry any other
     * code.
     */
    private static final int PICK_IMAGE = 1;
    /**
     * The form offers no topic choice; every ticket is sent under this topic.
     */
    private static final int TOPIC_ID = 1;

    private EditText editSubject;
    private EditText editMessage;
    private EditText editServer;
    private EditText editCharacter;
    private Spinner spnGame;
    private Button btnSend;

    private NetworkOperator networkOperator;
    private ProgressDialog progressDialog;
    private EasyRecyclerAdapter adapter;
    /**
     * Pictures are kept in the order they were picked. An index here equals the position shown in
     * the strip because showAttachments always reloads the whole list.
     */
    private List<Attachment> attachments = new ArrayList<Attachment>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_service);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        editSubject = (EditText) findViewById(R.id.editSubject);
        editMessage = (EditText) findViewById(R.id.editMessage);
        editServer = (EditText) findViewById(R.id.editServer);
        editCharacter = (EditText) findViewById(R.id.editCharacter);
        spnGame = (Spinner) findViewById(R.id.spnGame);
        btnSend = (Button) findViewById(R.id.btnSend);
        Button btnAttach = (Button) findViewById(R.id.btnAttach);
        RecyclerView list = (RecyclerView) findViewById(R.id.list);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.ticket_management);
        // The shared NetworkOperator, set up with this activity as context; every request on this
        // screen goes through it.
        networkOperator = NetworkOperator.getInstance().init(mContext);
        // Created once and reused: send shows it, and both paths of the send callback dismiss it.
        progressDialog = new ProgressDialog(mContext, R.style.ProgressDialogTheme);

        // A tap on a picture takes it off the list.
        adapter = new EasyRecyclerAdapter(mContext, Attachment.class, AttachmentViewHolder.class);
        // The clicked position can be used directly as an index into attachments, because the
        // adapter holds exactly that list in the same order.
        adapter.setOnClickListener(new EasyViewHolder.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                // This is List.remove(int), which removes by index, not by object; the strip is
                // then rebuilt so later positions shift down by one.
                attachments.remove(position);
                showAttachments();
            }
        });
        // A horizontal strip, so the picked pictures sit side by side under the form.
        list.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        list.setAdapter(adapter);

        btnAttach.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, PICK_IMAGE);
            }
        });
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                send();
            }
        });

        // The spinner is filled asynchronously. Until the reply arrives it has no adapter, so
        // getSelectedItem returns null and send refuses with must_select_game.
        getGames();
    }

    /**
     * Fills the game spinner from the first page of the games list, after a "select game" row.
     */
    private void getGames() {
        networkOperator.getGames("", new CancelableCallback<ResponseBody>(TAG) {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Starts empty, so a non-zero error_code, an unreadable body or a parse error
                // still ends in a spinner holding only the placeholder row.
                List<Game> games = new ArrayList<Game>();
                if (response != null && response.body() != null) {
                    try {
                        JSONObject json = new JSONObject(response.body().string());
                        // getInt throws JSONException when error_code is absent, which the catch
                        // below handles like any other bad reply.
                        if (json.getInt("error_code") == 0) {
                            games = JsonUtil.parseGames(json);
                        }
                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                    }
                }
                showGames(games);
            }

            @Override
            public void onFailure(Throwable error) {
                // On a network failure the spinner gets only the placeholder, so send keeps
                // refusing until the screen is reopened.
                showGames(new ArrayList<Game>());
            }
        });
    }

    private void showGames(List<Game> games) {
        // Placeholder row whose id "-1" is the value send checks to mean no game chosen; the two
        // must stay equal.
        Game dummy = new Game();
        dummy.setId("-1");
        dummy.setName(getString(R.string.select_game));
        dummy.setIconUrl("");
        // Inserted at index 0 so it is the spinner's initial selection.
        games.add(0, dummy);
        spnGame.setAdapter(new GameSpinnerAdapter(mContext, R.layout.game_spinner_item, games));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data.getData() is null when the picker returns without a URI; such a result is ignored.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Bitmap bitmap = decode(data.getData());
            if (bitmap != null) {
                Attachment attachment = new Attachment();
                attachment.setBitmap(bitmap);
                attachments.add(attachment);
                showAttachments();
            } else {
                // decode returned null: the stream could not be opened, or its content is not a
                // decodable image.
                Snackbar.make(btnSend, R.string.error, Snackbar.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Decodes the picked picture at most about 1024 px a side, so a camera photo fits in memory.
     */
    private Bitmap decode(Uri uri) {
        try {
            // Two decoding passes over the same URI: the first reads only the size, the second
            // decodes pixels at the reduced scale.
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decodeStream fills outWidth and outHeight and allocates
            // no pixels.
            options.inJustDecodeBounds = true;
            InputStream in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            // The first pass has consumed the stream, so it is closed here and reopened for the
            // second pass.
            in.close();
            // Util.calculateInSampleSize picks the sample size from the measured bounds and the
            // 1024 by 1024 target.
            options.inSampleSize = Util.calculateInSampleSize(options, 1024, 1024);
            // Must be cleared, or the second pass would again return no bitmap.
            options.inJustDecodeBounds = false;
            in = getContentResolver().openInputStream(uri);
            // decodeStream returns null for data it cannot decode; that null is passed on to
            // onActivityResult.
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private void showAttachments() {
        // The adapter is rebuilt from the whole list rather than patched, which keeps positions
        // and indices in step.
        adapter.clear();
        adapter.appendAll(attachments);
        adapter.notifyDataSetChanged();
    }

    /**
     * An empty subject or message is left to the server, which refuses it with its message.
     */
    private void send() {
        // Trimmed, so a subject made only of spaces is sent as an empty string.
        String subject = editSubject.getText().toString().trim();
        String message = editMessage.getText().toString().trim();
        Game game = (Game) spnGame.getSelectedItem();
        // game is null while the spinner still has no adapter, and "-1" marks the placeholder row.
        if (game == null || game.getId().equals("-1")) {
            Snackbar.make(btnSend, R.string.must_select_game, Snackbar.LENGTH_SHORT).show();
            return;
        }

        // Shown only after the game check, so the early return above never leaves the dialog on
        // screen.
        progressDialog.show();
        String server = editServer.getText().toString().trim();
        String character = editCharacter.getText().toString().trim();
        // Seconds since the epoch: 1500000000123 ms becomes 1500000000.
        long date = System.currentTimeMillis() / 1000;
        CancelableCallback<ResponseBody> callback = new CancelableCallback<ResponseBody>(TAG) {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                progressDialog.dismiss();
                // Retrofit gives a null body for non-2xx replies, so an HTTP error shows the
                // generic error rather than a server message.
                if (response != null && response.body() != null) {
                    try {
                        JSONObject json = new JSONObject(response.body().string());
                        if (json.getInt("error_code") == 0) {
                            // If data or ticket_id is absent, getJSONObject or getString throws
                            // and the catch shows the generic error.
                            showSent(json.getJSONObject("data").getString("ticket_id"));
                        } else {
                            Snackbar.make(btnSend, json.getString("message"), Snackbar.LENGTH_LONG).show();
                        }
                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                        Snackbar.make(btnSend, R.string.error, Snackbar.LENGTH_SHORT).show();
                    }
                } else {
                    Snackbar.make(btnSend, R.string.error, Snackbar.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Throwable error) {
                progressDialog.dismiss();
                Snackbar.make(btnSend, R.string.error, Snackbar.LENGTH_SHORT).show();
            }
        };
        // Without pictures the plain createTicket call is used; otherwise the variant that also
        // takes the encoded array.
        if (attachments.isEmpty()) {
            networkOperator.createTicket(subject, message, TOPIC_ID, game.getId(),
                    character, server, date, callback);
        } else {
            // encodeAttachments runs right here on the calling thread, before the request is
            // handed to NetworkOperator.
            networkOperator.createTicketWithAttachments(subject, message, TOPIC_ID, game.getId(),
                    character, server, date, encodeAttachments(), callback);
        }
    }

    /**
     * A JSON array with each picture as a JPEG in Base64 without line breaks.
     */
    private String encodeAttachments() {
        // For two pictures the result is a JSON array of two Base64 strings.
        JSONArray pictures = new JSONArray();
        for (Attachment attachment : attachments) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // JPEG at quality 80 on the 0–100 scale.
            attachment.getBitmap().compress(Bitmap.CompressFormat.JPEG, 80, out);
            // NO_WRAP keeps each string free of newline characters.
            pictures.put(Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
        }
        return pictures.toString();
    }

    /**
     * Tells the user the ticket's id; the form closes when the dialog is confirmed.
     */
    private void showSent(String ticketId) {
        // Because the dialog is not cancelable, back or an outside tap cannot close it; only OK,
        // which calls finish.
        new MaterialDialog.Builder(mContext)
                .content(String.format(getString(R.string.ticket_sent), ticketId))
                .positiveText(R.string.ok)
                .cancelable(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        finish();
                    }
                })
                .show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow closes the form, running any return transition.
            supportFinishAfterTransition();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Pending callbacks with this TAG are cancelled before the activity is torn down.
        CancelableCallback.cancel(TAG);
        super.onDestroy();
    }
}
