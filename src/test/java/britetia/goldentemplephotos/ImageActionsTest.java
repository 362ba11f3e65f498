/*
 * Robolectric tests of the download, wallpaper and share actions of FullScreenActivity and
 * PopUpActivity, with the gallery server supplying the pictures. Before each test the download
 * folder is emptied, so file counts of zero and one hold. Each pager gets three pictures and is
 * then moved to the second one, so every action must use the shown picture rather than the first.
 * Downloaded bytes are compared with the server's data folder, and wallpapers by the centre
 * pixel's colour.
 */
package britetia.goldentemplephotos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import java.io.File;
import java.io.Serializable;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The pagers' actions, each on the second picture after a swipe.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageActionsTest {

    /**
     * URL of the second picture; startFullScreen and startPopUp derive the first and third by
     * swapping the file name.
     */
    private static final String FULL_SCREEN_URL = "http://media.gallery-host.example/images/20002/2.jpg";
    private static final String POP_UP_URL = "http://gallery-api.example/app-photo/20008/2.jpg";
    /**
     * A relative path, resolved against the JVM's working directory; the download checks below
     * expect the saved files here.
     */
    private final File folder = new File("sdcard/Golden Temple Photos");

    @Before
    public void setUp() throws Exception {
        AppHost.pauseFrames();
        AppHost.startGallery();
        // Created first so that listFiles returns an array, which may be empty, and not null.
        folder.mkdirs();
        for (File file : folder.listFiles()) {
            file.delete();
        }
    }

    /**
     * The pictures go in the "images" extra and the category in "title"; moving to item 1 before
     * returning makes the second picture the shown one.
     */
    private static <T extends Activity> T startOnSecondPicture(Class<T> pager, String category, Serializable images) {
        Bundle extras = new Bundle();
        extras.putSerializable("images", images);
        extras.putString("title", category);
        T activity = Robolectric.buildActivity(pager,
                new Intent(RuntimeEnvironment.getApplication(), pager).putExtras(extras)).setup().get();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        return activity;
    }

    private static FullScreenActivity startFullScreen() {
        ArrayList<ImageInfo> images = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            ImageInfo image = new ImageInfo();
            image.setImageUrl(FULL_SCREEN_URL.replace("2.jpg", i + ".jpg"));
            images.add(image);
        }
        return startOnSecondPicture(FullScreenActivity.class, "Diwali Pics", images);
    }

    private static PopUpActivity startPopUp() {
        ArrayList<GalleryItem> images = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            GalleryItem image = new GalleryItem();
            image.setImageUrl(POP_UP_URL.replace("2.jpg", i + ".jpg"));
            images.add(image);
        }
        // The pop-up gets a null title.
        return startOnSecondPicture(PopUpActivity.class, null, images);
    }

    private static byte[] served(String url) throws Exception {
        // Keeps the last two path segments. Example: for a URL ending in "/20002/2.jpg", the inner
        // lastIndexOf finds the slash before "20002", so caturl is "20002/2.jpg", read from the
        // gallery.data folder.
        String caturl = url.substring(url.lastIndexOf('/', url.lastIndexOf('/') - 1) + 1);
        return Files.readAllBytes(new File(System.getProperty("gallery.data"), caturl).toPath());
    }

    private void assertDownloads(Activity pager, String url) throws Exception {
        shadowOf(pager).clickMenuItem(R.id.download);
        // The dialog is checked right after the click, while the download is still running.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(AppHost.idleUntil(() -> "Downloading Complete".equals(ShadowToast.getTextOfLatestToast())));
        File[] saved = folder.listFiles();
        assertEquals(1, saved.length);
        // Exactly one file, named by seventeen digits plus ".jpg", holding the server's bytes; it
        // is deleted so a second call within the same test again finds one file.
        assertTrue(saved[0].getName().matches("\\d{17}\\.jpg"));
        assertArrayEquals(served(url), Files.readAllBytes(saved[0].toPath()));
        assertTrue(saved[0].delete());
    }

    @Test
    public void downloadSavesTheShownPictureAsAJpeg() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertDownloads(startFullScreen(), FULL_SCREEN_URL);
        // Reset so the wait for "Downloading Complete" cannot match the first pager's toast.
        ShadowToast.reset();
        assertDownloads(startPopUp(), POP_UP_URL);
    }

    @Test
    public void downloadWithoutPermissionAsksForItAndTheAnswerToasts() {
        for (Activity pager : new Activity[]{startFullScreen(), startPopUp()}) {
            shadowOf(pager).clickMenuItem(R.id.download);
            // Without the permission, the download asks for it with request code 501 and saves
            // nothing.
            assertEquals(501, shadowOf(pager).getLastRequestedPermission().requestCode);
            assertEquals(0, folder.listFiles().length);

            String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            // Results are fed in directly: granted toasts permission_allow, denied toasts
            // permission_denied.
            pager.onRequestPermissionsResult(501, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
            assertEquals(pager.getString(R.string.permission_allow), ShadowToast.getTextOfLatestToast());
            pager.onRequestPermissionsResult(501, permissions, new int[]{PackageManager.PERMISSION_DENIED});
            assertEquals(pager.getString(R.string.permission_denied), ShadowToast.getTextOfLatestToast());
            // Reset so the denial toast checked next comes from the empty result, that of a
            // dismissed request, and not from the one before.
            ShadowToast.reset();
            pager.onRequestPermissionsResult(501, new String[0], new int[0]);
            assertEquals(pager.getString(R.string.permission_denied), ShadowToast.getTextOfLatestToast());
        }
    }

    private static void assertColour(int rgb, Bitmap picture) {
        // Only the centre pixel is compared; shifts 0, 8 and 16 take the blue, green and red
        // bytes, each of which must differ from the expected value by less than 24, and alpha is
        // not checked.
        int pixel = picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2);
        for (int shift = 0; shift <= 16; shift += 8) {
            assertTrue(Math.abs((pixel >> shift & 0xff) - (rgb >> shift & 0xff)) < 24);
        }
    }

    @Test
    public void setAsWallpaperUsesTheShownPicture() throws Exception {
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(RuntimeEnvironment.getApplication());
        // the second pictures' colours, as stubs/server/data holds them
        shadowOf(startPopUp()).clickMenuItem(R.id.setwallpeper);
        // Until the pop-up's picture is set, the system wallpaper bitmap is null.
        assertTrue(AppHost.idleUntil(() -> shadowOf(wallpaperManager).getBitmap(WallpaperManager.FLAG_SYSTEM) != null));
        assertColour(0x311B92, shadowOf(wallpaperManager).getBitmap(WallpaperManager.FLAG_SYSTEM));
        assertEquals("Set Wallpaper Successfully", ShadowToast.getTextOfLatestToast());

        shadowOf(startFullScreen()).clickMenuItem(R.id.setwallpeper);
        // A null check would already pass on the pop-up's bitmap, so the wait is for a width of
        // 320 instead.
        assertTrue(AppHost.idleUntil(() -> shadowOf(wallpaperManager).getBitmap(WallpaperManager.FLAG_SYSTEM).getWidth() == 320));
        assertColour(0xD81B60, shadowOf(wallpaperManager).getBitmap(WallpaperManager.FLAG_SYSTEM));
    }

    @Test
    public void aPictureTheServerLacksIsNeitherSavedNorSetAndTheToastSaysSo() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ArrayList<ImageInfo> images = new ArrayList<>();
        images.add(new ImageInfo());
        images.get(0).setImageUrl("http://media.gallery-host.example/images/20002/missing.jpg");
        // With one picture, the pager cannot move to item 1 and stays on the missing one.
        FullScreenActivity pager = startOnSecondPicture(FullScreenActivity.class, "Diwali Pics", images);

        shadowOf(pager).clickMenuItem(R.id.download);
        assertTrue(AppHost.idleUntil(() -> "Download Failed".equals(ShadowToast.getTextOfLatestToast())));
        // After the failure the download dialog is closed and no file is left.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, folder.listFiles().length);

        shadowOf(pager).clickMenuItem(R.id.setwallpeper);
        assertTrue(AppHost.idleUntil(() -> "Wallpaper could not be set".equals(ShadowToast.getTextOfLatestToast())));
        // The failure toast replaces the success toast, which is never shown.
        assertFalse(ShadowToast.showedToast("Set Wallpaper Successfully"));
    }

    @Test
    public void shareSendsTheShownPictureUrl() {
        for (Activity pager : new Activity[]{startFullScreen(), startPopUp()}) {
            shadowOf(pager).clickMenuItem(R.id.fullActivity_share);
            // The share action starts a chooser that wraps an ACTION_SEND intent with the shown
            // picture's URL as its text.
            Intent chooser = shadowOf(pager).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals(pager instanceof PopUpActivity ? POP_UP_URL : FULL_SCREEN_URL, send.getStringExtra(Intent.EXTRA_TEXT));
        }
    }
}
