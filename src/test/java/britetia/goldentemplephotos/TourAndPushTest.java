/*
 * Checks the virtual tour screen, which loads an HTML map from the assets into a WebView and picks
 * the page by display rotation. It also checks the Firebase services that post a notification for
 * an incoming push message and store a refreshed token. startTour builds the tour and confirms
 * both the loaded URL and that the asset exists and mentions Virtual Tour. Page loads and link
 * clicks are acted out by calling the WebViewClient directly, and the services are run by building
 * them with an intent and calling startCommand.
 */
package britetia.goldentemplephotos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.Surface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;

@RunWith(RobolectricTestRunner.class)
public class TourAndPushTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** The tour's WebView, once the page it loads is found among the assets. */
    private WebView startTour(String page) throws Exception {
        // The asset is opened as well, so the page must really ship. With \A as delimiter, next()
        // returns the whole file.
        VirtualTour tour = Robolectric.buildActivity(VirtualTour.class).setup().get();
        WebView web = tour.findViewById(R.id.web_view);
        assertEquals("file:///android_asset/" + page, shadowOf(web).getLastLoadedUrl());
        assertTrue(new Scanner(context.getAssets().open(page)).useDelimiter("\\A").next().contains("Virtual Tour"));
        return web;
    }

    @Test
    public void tourShowsThePortraitPageWithADialogUntilItHasLoaded() throws Exception {
        WebView web = startTour("map/map1.html");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // Robolectric's WebView renders nothing: the host tells the page has loaded
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageFinished(web, "file:///android_asset/map/map1.html");
        assertFalse(dialog.isShowing());
        // A link to the landscape page is taken over by the client: it returns true, loads that
        // page itself and shows the dialog again.
        assertTrue(client.shouldOverrideUrlLoading(web, "file:///android_asset/map/mapLandscap.html"));
        assertEquals("file:///android_asset/map/mapLandscap.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void aLandscapeStartLoadsTheLandscapePage() throws Exception {
        // The rotation is set before the activity is built, so the tour sees landscape from its
        // start.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        startTour("map/mapLandscap.html");
    }

    @Test
    public void aPushMessageShowsItsTextInANotificationThatOpensTheHomeScreenAndADataOnlyOneNotifiesToo() {
        // The body extra is the message text, and the service must post it as the text of
        // notification id 0.
        Intent message = new Intent(context, MyFirebaseMessagingService.class)
                .putExtra(RemoteMessage.EXTRA_BODY, "Gurpurab greetings");
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(0);
        assertEquals("Gurpurab greetings", notification.extras.getString(Notification.EXTRA_TEXT));
        // Tapping the notification must open MainActivity.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());

        // A message with only a data field still posts at id 0, in place of the first
        // notification, with a fixed title and no text.
        Intent dataOnly = new Intent(context, MyFirebaseMessagingService.class).putExtra("photo", "20006/1.jpg");
        Robolectric.buildService(MyFirebaseMessagingService.class, dataOnly).create().startCommand(0, 2);
        notification = shadowOf(manager).getNotification(0);
        assertEquals("My App Notification", notification.extras.getString(Notification.EXTRA_TITLE));
        assertNull(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void aRefreshedTokenIsStored() {
        // The service must save the new token under FCM_TOKEN in the FCM_PREF preferences.
        Intent refresh = new Intent(context, MyFirebaseInstanceIdService.class)
                .putExtra(FirebaseInstanceIdService.EXTRA_TOKEN, "token-1");
        Robolectric.buildService(MyFirebaseInstanceIdService.class, refresh).create().startCommand(0, 1);

        assertEquals("token-1", context.getSharedPreferences("FCM_PREF", Context.MODE_PRIVATE).getString("FCM_TOKEN", null));
    }
}
