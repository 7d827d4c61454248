/*
 * Displays a mylet's page in a WebView, with requests signed by the user's credentials. onCreate
 * looks the mylet up by the rdns in the intent, sets the title, enables JavaScript and DOM
 * storage, attaches a client that toggles the progress bar, then loads. Loading first checks the
 * stored auth ticket. An empty key loads nothing, a ticket within five minutes of expiry is
 * refreshed through the calls manager before loading, and otherwise the page loads at once. The
 * request path is signed into an Authorization header, and pending calls are cancelled in onStop.
 */
package com.cybedex.UI;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.cybedex.MyleApplication;
import com.cybedex.MyleConfig;
import com.cybedex.R;
import com.cybedex.model.AuthTicket;
import com.cybedex.model.Mylet;
import com.cybedex.net.CallsManager;
import com.cybedex.net.MyleRestAdapter;
import com.cybedex.net.response.AuthTicketResponse;
import com.cybedex.net.response.ErrorResponse;
import com.cybedex.storage.DBManager;
import com.cybedex.storage.LocalStorage;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class WebViewActivity extends BaseActivity {
    /**
     * Intent extra key that carries the mylet's rdns, not its title.
     */
    private static final String MYLET_NAME = "mylet_name";

    @InjectView(R.id.webview_mylet)
    protected WebView webviewMylet;
    @InjectView(R.id.textview_title)
    protected TextView textviewTitle;
    @InjectView(R.id.pb_loading_data)
    protected ProgressBar pbLoadingData;

    /**
     * Starts as an empty mylet, so the title and load checks always have an object even when no
     * lookup happens or the lookup finds nothing.
     */
    private Mylet mMylet = new Mylet();
    private CallsManager mCallsManager;

    /**
     * Only the rdns travels in the intent. onCreate reloads the full mylet from the database.
     */
    public static void start(Context context, Mylet mylet) {
        Intent starter = new Intent(context, WebViewActivity.class);
        starter.putExtra(MYLET_NAME, mylet.getMyletRdns());
        context.startActivity(starter);
    }

    /**
     * Starts without a mylet name, so nothing is looked up and an empty mylet loads no page.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, WebViewActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_run_mylet);
        ButterKnife.inject(this);

        Bundle intentExtras = getIntent().getExtras();
        if (intentExtras != null) {
            // The mylet is looked up by its rdns; when none is found the empty one stays.
            Mylet mylet = DBManager.get().getMyletByRdns(intentExtras.getString(MYLET_NAME));
            if (mylet != null) mMylet = mylet;
        }

        textviewTitle.setText(mMylet.getTitle());

        webviewMylet.getSettings().setJavaScriptEnabled(true);
        webviewMylet.getSettings().setDomStorageEnabled(true);
        // These callbacks show and hide the progress bar for every page load, including reloads
        // from the refresh icon.
        webviewMylet.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                pbLoadingData.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                pbLoadingData.setVisibility(View.GONE);
            }
        });
        // A default WebChromeClient handles browser UI callbacks such as JavaScript dialogs.
        webviewMylet.setWebChromeClient(new WebChromeClient());
        mCallsManager = new CallsManager();

        loadMylet();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pending calls queued through mCallsManager are cancelled whenever the screen stops.
        mCallsManager.cancel();
    }

    @OnClick(R.id.iv_refresh_mylet)
    protected void refreshMylet() {
        loadMylet();
    }

    /**
     * The path given here must be the one actually requested, because the Authorization value is
     * computed from the ticket, the GET method and that path.
     */
    private Map<String, String> getAuthHeaders(String path) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", MyleRestAdapter.INSTANCE.getHawkCredentials(LocalStorage.getAuthTicket(), "GET", path));
        return headers;
    }

    private void loadMylet() {
        AuthTicket userAuthTicket = LocalStorage.getAuthTicket();
        // Without a stored ticket key, nothing is loaded at all.
        if (!TextUtils.isEmpty(userAuthTicket.getKey())) {
            // refresh the ticket when it expires within five minutes
            if (userAuthTicket.getExp() - System.currentTimeMillis() < 300000L) {
                mCallsManager.enqueue(new CallsManager.Callback<AuthTicketResponse>() {
                    @Override
                    public Call<AuthTicketResponse> onCreateCall() {
                        return MyleRestAdapter.INSTANCE.getUserTicket();
                    }

                    @Override
                    public void onResponse(Call<AuthTicketResponse> call, Response<AuthTicketResponse> response) {
                        if (response.isSuccessful()) {
                            AuthTicketResponse appTicketResponse = response.body();
                            AuthTicket authTicket = new AuthTicket(appTicketResponse.getId(), appTicketResponse.getApp(), appTicketResponse.getExp(),
                                    appTicketResponse.getKey(), appTicketResponse.getAlgorithm());

                            // The new ticket is stored before loadUrl, which reads it back to sign
                            // the request.
                            LocalStorage.setAuthTicket(authTicket);
                            // Same check as the direct path: a mylet with no rdns or no title
                            // loads no page.
                            if (!TextUtils.isEmpty(mMylet.getMyletRdns()) && !TextUtils.isEmpty(mMylet.getTitle())) {
                                loadUrl();
                            }
                        } else {
                            try {
                                Gson gson = new Gson();
                                ErrorResponse errorResponse = gson.fromJson(response.errorBody().string(), ErrorResponse.class);
                                // The parsed error is passed to checkAuthorizedUser. Read or parse
                                // failures are ignored, and the page stays unloaded.
                                MyleApplication.checkAuthorizedUser(errorResponse);
                            } catch (IOException | JsonSyntaxException e) {
                                // do nothing
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<AuthTicketResponse> call, Throwable t) {
                        // do nothing
                    }
                });
            } else if (!TextUtils.isEmpty(mMylet.getMyletRdns()) && !TextUtils.isEmpty(mMylet.getTitle())) {
                loadUrl();
            }
        }
    }

    private void loadUrl() {
        // For example, rdns com.example.app at version 3 gives /mylet-app/com.example.app?v=3. The
        // server URL in front depends on dev mode.
        String pathName = "/mylet-app/" + mMylet.getMyletRdns() + "?v=" + mMylet.getVersion();
        String url = MyleConfig.getServerUrl(LocalStorage.isDevMode()) + pathName;
        // The same path, query included, is signed for the header, so the signature matches what
        // the server receives.
        webviewMylet.loadUrl(url, getAuthHeaders(pathName));
    }
}
