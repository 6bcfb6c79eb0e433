/*
 * Drives the logged-in user's album screens through Robolectric and checks both what the screens
 * show and what the server's store holds. Each test gets a StubServer that setUp starts and
 * tearDown stops. The albums helper reaches the album grid the way a user does, from the main
 * screen's menu through the user page. albumName reads a cell's caption without layout, and
 * picture copies a bundled image to a temporary file that a gallery result can point at. Several
 * assertions read static state in Contants, such as listPhoto and userIcon, which the app fills
 * while its screens run.
 */
package com.meltabex.bglast.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.meltabex.bglast.Contants;
import com.meltabex.bglast.R;
import com.meltabex.bglast.TestServer;
import com.meltabex.bglast.util.ActivityTakePhoto;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import stubserver.Store;

/**
 * One's albums from one's own page: creating one (an empty name refused), adding a photo,
 * deleting albums; a photo full screen, deleted, and another set as the avatar.
 */
@RunWith(RobolectricTestRunner.class)
public class AblumJobsTest {
    /**
     * The server for the current test, started in setUp and stopped in tearDown.
     */
    private StubServer server;
    /**
     * The store's own record of the logged-in user, so reading it after the app's requests shows
     * what the server changed, as the avatar test does with its icon.
     */
    private Store.User anna;

    @Before
    public void setUp() throws Exception {
        // Each test starts its own server, so albums and photos that one test adds are not there
        // for the next.
        server = TestServer.start();
        anna = server.store.byEmail("anna@example.com");
    }

    @After
    public void tearDown() {
        TestServer.stop(server);
    }

    /** Logs in, opens one's own page from the menu and its albums. */
    private static AblumActivity albums() throws Exception {
        Activity main = TestServer.startLoggedIn("anna@example.com");
        main.findViewById(R.id.ll_head_personal_page).performClick();
        // The user page is reached from the main screen's personal-page entry, and
        // UserPageJobsTest.loaded returns it once its data is in.
        UserPageActivity page = UserPageJobsTest.loaded(TestServer.open(main, UserPageActivity.class));
        page.findViewById(R.id.rl_user_page_to_album).performClick();
        AblumActivity albums = TestServer.open(page, AblumActivity.class);
        // The album grid has no adapter until the album list comes back from the server, so
        // callers may read getAdapter() straight away only after this wait.
        TestServer.waitFor(() -> ((GridView) albums.findViewById(R.id.lv_ablum)).getAdapter() != null);
        return albums;
    }

    private static String albumName(GridView albums, int i) {
        // getView with a null convertView inflates a new cell on every call, so this reads the
        // caption the adapter gives position i even when the grid has not laid that cell out.
        return ((TextView) albums.getAdapter().getView(i, null, albums).findViewById(R.id.tv_ablum_name)).getText().toString();
    }

    /** A picture file as the gallery hands it over. */
    private static File picture(String art) throws Exception {
        File file = File.createTempFile("picked", ".png");
        // The image is read from the classpath next to the StubServer class; an unknown art name
        // gives a null stream and the copy below fails.
        InputStream in = StubServer.class.getResourceAsStream("/stubserver/art/" + art);
        // createTempFile has already made an empty file at this path, so without REPLACE_EXISTING
        // the copy would throw FileAlreadyExistsException.
        Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        in.close();
        return file;
    }

    @Test
    public void albumsAreCreatedGivenAPhotoAndDeleted() throws Exception {
        // Putting the album into the store before the screen opens makes it part of the list the
        // app loads from the server.
        Store.Album pets = new Store.Album();
        pets.id = server.store.next();
        pets.userId = anna.id;
        pets.name = "Pets";
        server.store.albums.put(pets.id, pets);
        AblumActivity albums = albums();
        GridView list = (GridView) albums.findViewById(R.id.lv_ablum);
        // Three cells with the added album at position 2 means two cells come before the store's
        // albums; those two remain after every store album is deleted, as the end of this test
        // shows.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Pets", albumName(list, 2));

        albums.findViewById(R.id.add_ablum).performClick();
        AddAblumActivity add = TestServer.open(albums, AddAblumActivity.class);
        EditText name = (EditText) add.findViewById(R.id.et_ablum_name);
        // A name of only spaces must be refused like an empty one: a toast and the screen stays
        // open.
        name.setText("  ");
        add.findViewById(R.id.btn_create_album).performClick();
        assertEquals(add.getString(R.string.ablumnameerror), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        name.setText("Trips");
        add.findViewById(R.id.btn_create_album).performClick();
        // Creating the album is a server round trip, so the screen finishes only once the reply is
        // in.
        TestServer.waitFor(add::isFinishing);
        // Robolectric does not hand a finished activity's result to its caller by itself, so the
        // test passes the add screen's result code and intent to the album screen, which then
        // shows the new cell.
        shadowOf(albums).receiveResult(add.getIntent(), shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("Trips", albumName(list, 3));
        // The store id of the new album, found by name; get() throws if the create request never
        // reached the store.
        String trips = server.store.albums.values().stream().filter(a -> a.name.equals("Trips")).findFirst().get().id;

        // The album's first cell adds a photo: picked in the gallery, previewed, uploaded.
        shadowOf(list).performItemClick(3);
        GridView photos = (GridView) albums.findViewById(R.id.gd_ablum_photoes);
        // Cell 0 of the photo grid is the add cell, so clicking it opens the bottom dialog rather
        // than a photo.
        shadowOf(photos).performItemClick(0);
        ShadowDialog.getLatestDialog().findViewById(R.id.bottom_dialog_one).performClick();
        // peek leaves the intent queued for the get below, and the peeked intent is kept to pair
        // the preview's result with it later.
        Intent toPreview = shadowOf(albums).peekNextStartedActivity();
        ActivityController<PreviewActivity> controller = Robolectric.buildActivity(PreviewActivity.class,
                shadowOf(albums).getNextStartedActivity()).setup();
        PreviewActivity preview = controller.get();
        // The preview starts ActivityTakePhoto, which in turn asks the gallery for a picture with
        // startActivityForResult.
        Activity take = Robolectric.buildActivity(ActivityTakePhoto.class, shadowOf(preview).getNextStartedActivity()).setup().get();
        IntentForResult gallery = shadowOf(take).getNextStartedActivityForResult();
        // The preview is paused while the picker's result is delivered and resumed after, as it
        // would be while the gallery covers it, so its resume work runs after the picture is
        // chosen.
        controller.pause();
        shadowOf(take).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("photo2.png"))));
        controller.resume();
        preview.findViewById(R.id.bt_preview_send).performClick();
        TestServer.waitFor(preview::isFinishing);
        shadowOf(albums).receiveResult(toPreview, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        // Two cells: the add cell and the uploaded photo.
        assertEquals(2, photos.getAdapter().getCount());
        // The store filter counts only photos of the new album, so photos in other albums do not
        // affect the count.
        assertEquals(1, server.store.photos.values().stream().filter(p -> p.albumId.equals(trips)).count());

        // The new photo opens in the viewer and is deleted there.
        shadowOf(photos).performItemClick(1);
        // Position 1 is the photo just uploaded, the cell after the add cell.
        ViewImageActivity viewer = TestServer.open(albums, ViewImageActivity.class);
        viewer.findViewById(R.id.deletephoto).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.diy_dialog_positive).performClick();
        // The deletion is asynchronous; listPhoto dropping to one entry shows the app has
        // processed the server's reply.
        TestServer.waitFor(() -> Contants.listPhoto.size() == 1);
        assertEquals(viewer.getString(R.string.photosuccess), ShadowToast.getTextOfLatestToast());

        // Back to the albums; a long press starts the selection, taps select both, delete.
        albums.findViewById(R.id.bt_back_mean).performClick();
        // The listener is called directly with a null view; position 2 and id 2 pick the first of
        // the two store albums.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 2);
        // Two taps on position 2 leave it as the long press set it, and the tap on 3 adds the new
        // album; the store ending empty confirms both were selected.
        shadowOf(list).performItemClick(2);
        shadowOf(list).performItemClick(2);
        shadowOf(list).performItemClick(3);
        albums.findViewById(R.id.delete_ablum).performClick();
        // The grid drops back to its two fixed cells once the delete reply arrives.
        TestServer.waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(0, server.store.albums.size());
        // Deleting the album also removes its photos from the store.
        assertEquals(0, server.store.photos.values().stream().filter(p -> p.albumId.equals(trips)).count());
    }

    @Test
    public void albumNameWithAnAmpersandReachesTheServerWhole() throws Exception {
        // The add screen is built on its own here rather than reached from the main screen, so the
        // test sets the static context and logs in itself first.
        Contants.context = RuntimeEnvironment.getApplication();
        TestServer.login("anna@example.com");
        AddAblumActivity add = Robolectric.buildActivity(AddAblumActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.et_ablum_name)).setText("Cats & Dogs");
        add.findViewById(R.id.btn_create_album).performClick();
        TestServer.waitFor(add::isFinishing);
        // The store starts with no albums, as the first test's empty map after deleting its two
        // shows, so the first value is the album just created.
        assertEquals("Cats & Dogs", server.store.albums.values().iterator().next().name);
        // The name also comes back to the caller in the result intent's name extra.
        assertEquals("Cats & Dogs", shadowOf(add).getResultIntent().getStringExtra("name"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photoIsViewedDeletedAndAnotherSetAsTheAvatar() throws Exception {
        // The store already holds one photo of the user; this adds a second into the same album,
        // so the grid shows the add cell and two photos.
        Store.Photo second = server.store.addPhoto(anna, "1", "/art/photo1_p0.png");
        AblumActivity albums = albums();
        shadowOf((GridView) albums.findViewById(R.id.lv_ablum)).performItemClick(0);
        GridView photos = (GridView) albums.findViewById(R.id.gd_ablum_photoes);
        assertEquals(3, photos.getAdapter().getCount());
        shadowOf(photos).performItemClick(1);
        ViewImageActivity viewer = TestServer.open(albums, ViewImageActivity.class);
        // The viewer counts only photos, not the add cell, so two photos read as /2.
        assertEquals("/2", ((TextView) viewer.findViewById(R.id.zoom_photos_count)).getText().toString());

        viewer.findViewById(R.id.deletephoto).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.diy_dialog_positive).performClick();
        // Both the app's flag and the store are awaited, since the deletion is reported in the app
        // and on the server separately.
        TestServer.waitFor(() -> Contants.noteSelfPagePhoto == 1 && server.store.photosOf(anna).size() == 2);
        assertEquals(2, server.store.photosOf(anna).size());
        // With one photo left the viewer's count drops from /2 to /1.
        assertEquals("/1", ((TextView) viewer.findViewById(R.id.zoom_photos_count)).getText().toString());
        // The album keeps its add cell and the photo left.
        assertEquals(2, Contants.listPhoto.size());
        assertEquals("20141314", Contants.listPhoto.get(0).getPhotoId());
        assertEquals(second.id, Contants.listPhoto.get(1).getPhotoId());

        // Set as the avatar once it shows: cropped by the system cropper, uploaded as the icon.
        String icon = anna.icon;
        // The click is repeated until a crop request appears, since the viewer starts the crop
        // only once the photo has been shown.
        TestServer.waitFor(() -> {
            viewer.findViewById(R.id.setphototoicon).performClick();
            return shadowOf(viewer).peekNextStartedActivityForResult() != null;
        });
        IntentForResult crop = shadowOf(viewer).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The system cropper does not run here, so the test writes the picture to icon.jpg in
        // external storage, where the app reads the crop's output, before reporting RESULT_OK.
        Files.copy(picture("photo1.png").toPath(), new File(Environment.getExternalStorageDirectory(), "icon.jpg").toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        shadowOf(viewer).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        // The icon path changes on the server and the app's userIcon ends with that path with _p0
        // replaced by _p80, so for an icon ending photo_p0.png the app's URL ends photo_p80.png.
        TestServer.waitFor(() -> !anna.icon.equals(icon) && Contants.userIcon.endsWith(anna.icon.replace("_p0", "_p80")));
        assertNotEquals(icon, anna.icon);
        assertTrue(Contants.userIcon.endsWith(anna.icon.replace("_p0", "_p80")));
    }

    @Test
    public void photoTappedInOnesPhotosOpensInTheViewer() throws Exception {
        Store.Photo second = server.store.addPhoto(anna, "1", "/art/photo1_p0.png");
        Contants.context = RuntimeEnvironment.getApplication();
        TestServer.login("anna@example.com");
        // Opened without picking an album, the screen's photo grid loads the user's photos
        // straight away.
        AblumActivity albums = Robolectric.buildActivity(AblumActivity.class).setup().get();
        GridView photos = (GridView) albums.findViewById(R.id.gd_ablum_photoes);
        TestServer.waitFor(() -> photos.getAdapter() != null);
        // Position 2 is the second photo after the add cell; the viewer numbers it 2 of 2 and
        // listPhoto holds the added photo at the same index.
        shadowOf(photos).performItemClick(2);
        ViewImageActivity viewer = TestServer.open(albums, ViewImageActivity.class);
        assertEquals("2", ((TextView) viewer.findViewById(R.id.zoom_photos_item_page)).getText().toString());
        assertEquals("/2", ((TextView) viewer.findViewById(R.id.zoom_photos_count)).getText().toString());
        assertEquals(second.id, Contants.listPhoto.get(2).getPhotoId());
    }

    @Test
    public void cameraPictureIsUploadedWithItsImage() throws Exception {
        AblumActivity albums = albums();
        shadowOf((GridView) albums.findViewById(R.id.lv_ablum)).performItemClick(0);
        int before = server.store.photosOf(anna).size();
        Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // The camera's result is faked with request code 0, result code 100 and an 8×8 bitmap in
        // the data extra, the form this screen reads a camera picture from.
        shadowOf(albums).callOnActivityResult(0, 100, new Intent().putExtra("data", picture));
        // Waiting also ends on the add-error toast, so a failed upload fails the next assertion at
        // once instead of running into the wait's limit.
        TestServer.waitFor(() -> server.store.photosOf(anna).size() > before
                || ShadowToast.showedToast(albums.getString(R.string.adderror)));
        assertEquals(before + 1, server.store.photosOf(anna).size());
        String url = server.store.photosOf(anna).get(before).url;
        // The stored url is resolved against Contants.SERVER; a url beginning with a slash keeps
        // the server's scheme, host and port and replaces the path.
        try (InputStream in = new URL(new URL(Contants.SERVER), url).openStream()) {
            // A non-empty body shows the uploaded image is stored and served, not just recorded.
            assertTrue(in.readAllBytes().length > 0);
        }
    }

    @Test
    public void albumsOpenedWithNoUserKnownGoToTheSplashAndClose() throws Exception {
        Contants.context = RuntimeEnvironment.getApplication();
        // With no user id the screen has nobody to show and sends the user to the splash screen.
        Contants.userID = null;
        // Android resumes no screen that finished in onStart, it stops and destroys it.
        ActivityController<AblumActivity> controller = Robolectric.buildActivity(AblumActivity.class).create().start();
        AblumActivity albums = controller.get();
        assertTrue(albums.isFinishing());
        assertEquals(SplashActivity.class.getName(), shadowOf(albums).getNextStartedActivity().getComponent().getClassName());
        // Stopping and destroying completes the lifecycle the platform runs for a screen that
        // finished in onStart.
        controller.stop().destroy();
        assertTrue(albums.isDestroyed());
    }

    @Test
    public void cameraPictureShowsInTheAlbumOnceUploaded() throws Exception {
        AblumActivity albums = albums();
        GridView list = (GridView) albums.findViewById(R.id.lv_ablum);
        shadowOf(list).performItemClick(0);
        int before = server.store.photosOf(anna).size();
        // The adapter is kept so the wait below can tell when the list has been rebuilt after the
        // upload.
        ListAdapter shown = list.getAdapter();
        Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        shadowOf(albums).callOnActivityResult(0, 100, new Intent().putExtra("data", picture));
        TestServer.waitFor(() -> list.getAdapter() != shown);
        // The album list must still be visible after the reload.
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(before + 1, server.store.photosOf(anna).size());
        String added = server.store.photosOf(anna).get(before).id;
        // Tapping the first album loads its photos into the screen's list, where the uploaded
        // photo must be.
        shadowOf(list).performItemClick(0);
        assertTrue(albums.list.stream().anyMatch(p -> p.getPhotoId().equals(added)));
    }
}
