/*
 * Shows one news article: its title, a one-letter coloured badge and its HTML content with inline
 * images. The article id comes from the launching intent's extras or, failing that, from an
 * incoming URI. getNewsDetails then fetches the article and fills the views, offering a Snackbar
 * retry on any failure. While the HTML is converted, getDrawable gives the TextView a placeholder
 * for each image and starts a LoadImage task. That task downloads and downsamples the picture off
 * the main thread, then swaps it in at screen width. sampledSize, chosen once from memoryClass,
 * limits the decoded size.
 */
package com.lorvania.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.lorvania.android.common.MyHtmlTagHandler;
import com.lorvania.android.common.Util;
import com.lorvania.android.model.News;
import com.lorvania.android.network.CancelableCallback;
import com.lorvania.android.network.NetworkOperator;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class NewsDetailsActivity extends BaseActivity implements Html.ImageGetter {
    private final static String TAG = NewsDetailsActivity.class.getSimpleName();
    @Bind(R.id.toolbar) Toolbar toolbar;
    @Bind(R.id.icon)
    ImageView ivGameIcon;
    @Bind(R.id.tvTitle)
    TextView tvTitle;
    @Bind(R.id.tvTime)
    TextView tvTime;
    @Bind(R.id.tvNewsContent)
    TextView tvNewsContent;

    /**
     * Supplies a random badge colour each time an article is shown.
     */
    private ColorGenerator colorGenerator = ColorGenerator.MATERIAL;
    private News news;
    private NetworkOperator networkOperator;
    /**
     * Set once in onCreate from Util.getCacheSize and read only by setSampleSize.
     */
    private int memoryClass;
    /**
     * Requested width and height for decoding images: 200, 400 or 800 depending on memoryClass.
     */
    private int sampledSize;
    /**
     * Screen metrics; onPostExecute scales every downloaded image to their widthPixels.
     */
    private DisplayMetrics dm;
    private String newsId;
    private Context context;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_details);
        ButterKnife.bind(this);
        context = this;
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        networkOperator = NetworkOperator.getInstance().init(this);
        // memoryClass must be set before setSampleSize runs a few lines below, which reads it.
        memoryClass = Util.getCacheSize(this);

        // Makes links in the rendered HTML content respond to taps.
        tvNewsContent.setMovementMethod(LinkMovementMethod.getInstance());
        // Filled before any image can load, because onPostExecute reads widthPixels.
        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        setSampleSize();
        // links opened from outside the app carry no extras
        Bundle extras = getIntent().getExtras();
        newsId = extras != null ? extras.getString("newsId") : null;
        // Both paths end in getNewsDetails once newsId is known.
        if(newsId != null)
            getNewsDetails();
        else
            handleExternalURI();
    }

    /**
     * Accepts only a URI with scheme lorvania and host news and a path, taking its first path
     * segment as newsId. With no URI the activity finishes; any other URI sends no request.
     */
    private void handleExternalURI() {
        Uri data = getIntent().getData();
        if(data == null) {
            finish();
        } else {
            if ((data.getScheme().equals("lorvania")) && (data.getHost().equals("news"))
                    && !data.getPathSegments().isEmpty()) {
                newsId = data.getPathSegments().get(0);
                getNewsDetails();
            }
        }
    }

    private void getNewsDetails() {
        // Fetches the article for the current newsId; the callback carries TAG so onDestroy can
        // cancel it.
        networkOperator.getNewsDetails(newsId, new CancelableCallback<ResponseBody>(TAG) {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response != null && response.body() != null) {
                    try {
                        String result = response.body().string();
                        Log.d(TAG, result);
                        JSONObject jsonObject = new JSONObject(result);
                        int error_code = jsonObject.getInt("error_code");
                        // On error_code 0 the fields are copied into a new News and shown; any
                        // other code shows the server message with a retry action that repeats the
                        // same request.
                        if(error_code == 0) {
                            news = new News();
                            news.setThumb(jsonObject.getString("images"));
                            news.setTitle(jsonObject.getString("title"));
                            news.setUrl(jsonObject.getString("landing_url"));
                            news.setContent(jsonObject.getString("content"));
                            news.setTimestamp(jsonObject.getLong("timestamp"));
                            tvTitle.setText(news.getTitle());
                            tvTime.setText(Util.printLongTime(context, news.getTimestamp()));

                            // The badge is the title's first character in upper case on a random
                            // colour with 8 dp corners; a title starting with 'n' shows 'N'.
                            TextDrawable drawable = TextDrawable.builder()
                                    .buildRoundRect(news.getTitle().substring(0, 1).toUpperCase(),
                                            colorGenerator.getRandomColor(),
                                            Util.convertDPToPixels(context, 8));
                            ivGameIcon.setImageDrawable(drawable);
                            // Passing this activity as the ImageGetter makes fromHtml call
                            // getDrawable once per img tag. MyHtmlTagHandler receives the tags
                            // fromHtml does not handle itself.
                            tvNewsContent.setText(Html.fromHtml(news.getContent(), NewsDetailsActivity.this, new MyHtmlTagHandler()));
                        } else {
                            Snackbar.make(tvNewsContent, jsonObject.getString("message"), Snackbar.LENGTH_SHORT)
                                    .setAction(R.string.retry, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            getNewsDetails();
                                        }
                                    }).show();
                        }
                    } catch (IOException | JSONException e) {
                        // A body that cannot be read or parsed, or that lacks one of the keys read
                        // above, gets the generic error with retry.
                        e.printStackTrace();
                        Snackbar.make(tvNewsContent, R.string.error, Snackbar.LENGTH_SHORT)
                                .setAction(R.string.retry, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        getNewsDetails();
                                    }
                                }).show();
                    }
                } else {
                    // A null response or null body gets the same generic error with retry.
                    Snackbar.make(tvNewsContent, R.string.error, Snackbar.LENGTH_SHORT)
                            .setAction(R.string.retry, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    getNewsDetails();
                                }
                            }).show();
                }
            }

            @Override
            public void onFailure(Throwable error) {
                // Failures delivered to onFailure also offer a retry of the same newsId.
                Snackbar.make(tvNewsContent, R.string.error, Snackbar.LENGTH_SHORT)
                        .setAction(R.string.retry, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                getNewsDetails();
                            }
                        }).show();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                supportFinishAfterTransition();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Get Drawable object to display for html img tag.
     * */
    @Override
    public Drawable getDrawable(String source) {
        // Level 0 holds the placeholder and sets the drawable's first bounds, so the text lays out
        // before the real image arrives; LoadImage later adds level 1.
        final LevelListDrawable d = new LevelListDrawable();
        Drawable empty = getResources().getDrawable(R.drawable.banner_default);
        d.addLevel(0, 0, empty);
        d.setBounds(0, 0, empty.getIntrinsicWidth(), empty.getIntrinsicHeight());
        // The download runs in the background; the drawable returned here is updated in place when
        // it finishes.
        new LoadImage().execute(source, d);

        return d;
    }

    /**
     * Downloads one image off the main thread and installs it into a LevelListDrawable on the main
     * thread. The arguments must be the source String, then that drawable, as getDrawable passes
     * them.
     */
    class LoadImage extends AsyncTask<Object, Void, Bitmap> {

        private LevelListDrawable mDrawable;

        @Override
        protected Bitmap doInBackground(Object... args) {
            String source = (String) args[0];
            // Kept in a field because onPostExecute receives only the bitmap.
            mDrawable = (LevelListDrawable) args[1];
            Log.d(TAG, "doInBackground " + source);

            // A bad URL or a read error returns null, which leaves the placeholder showing.
            try (InputStream is = new URL(source).openStream()) {
                return decodeSampledBitmapFromResourceMemOpt(is, sampledSize, sampledSize);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap != null) {
                // Scales the image to the screen width minus a 16 dp margin, keeping its aspect
                // ratio. With widthPixels 1080 and a margin of 48 px, a 516 by 300 bitmap gets
                // multiplier 2.0 and bounds 1032 by 600.
                int maxWidth = dm.widthPixels - Util.convertDPToPixels(context, 16);
                BitmapDrawable d = new BitmapDrawable(getResources(), bitmap);
                mDrawable.addLevel(1, 1, d);

                float multiplier = (float) maxWidth / (float) d.getIntrinsicWidth();
                int width = (int) (multiplier * (float) d.getIntrinsicWidth());
                int height = (int) (multiplier * (float) d.getIntrinsicHeight());
                mDrawable.setBounds(0, 0, width, height);
                // Switching to level 1 shows the downloaded image in place of the placeholder.
                mDrawable.setLevel(1);

                // Setting the same text again makes the TextView lay itself out anew, so the new
                // bounds take effect.
                tvNewsContent.setText(tvNewsContent.getText());
            }
        }
    }

    /**
     * Get Bitmap object for Drawable object.
     * */
    private Bitmap decodeSampledBitmapFromResourceMemOpt(InputStream inputStream, int reqWidth, int reqHeight) {
        // Starts empty, so the first non-empty read forces an allocation.
        byte[] byteArr = new byte[0];
        byte[] buffer = new byte[1024];
        int len;
        int count = 0;
        Bitmap bitmap = null;

        try {
            // read returns -1 at end of stream; reads of zero bytes are skipped.
            while ((len = inputStream.read(buffer)) > -1) {
                if (len != 0) {
                    if (count + len > byteArr.length) {
                        // The array grows to twice the needed size. Three reads of 1024 bytes
                        // allocate 2048 on the first; the second fits exactly, since 2048 is not
                        // greater than 2048; the third needs 3072 and allocates 6144.
                        byte[] newbuf = new byte[(count + len) * 2];
                        System.arraycopy(byteArr, 0, newbuf, 0, count);
                        byteArr = newbuf;
                    }

                    System.arraycopy(buffer, 0, byteArr, count, len);
                    count += len;
                }
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the dimensions into options and allocates no pixels, so
            // the sample size can come from the real size.
            options.inJustDecodeBounds = true;

            BitmapFactory.decodeByteArray(byteArr, 0, count, options);

            // The requested width and height are both sampledSize.
            options.inSampleSize = Util.calculateInSampleSize(options, reqWidth, reqHeight);

            options.inPurgeable = true;
            options.inInputShareable = true;
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            // The second pass decodes the pixels from the same bytes at the chosen sample size.
            return BitmapFactory.decodeByteArray(byteArr, 0, count, options);
        } catch (Exception e) {
            // Any exception returns bitmap, which is still null, so the caller keeps the
            // placeholder.
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Set sampled size for allocating bitmap for Drawable object.
     * */
    private void setSampleSize() {
        // Up to 3 gives 200, 4 to 6 gives 400 and above 6 gives 800; a memoryClass of 5 gives 400.
        if(memoryClass <= 3)
            sampledSize = 200;
        else if(memoryClass > 3 && memoryClass <= 6)
            sampledSize = 400;
        else
            sampledSize = 800;
    }

    @Override
    protected void onDestroy() {
        // Cancels by TAG, the tag the request callback was created with, before the views go away.
        CancelableCallback.cancel(TAG);
        super.onDestroy();
    }
}
