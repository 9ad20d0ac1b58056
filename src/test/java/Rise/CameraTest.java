/*
 * Exercises the camera canvas and the places a captured picture ends up: the own display picture,
 * the picture records browsed by PictureBrowser, the icon store listed by IconListScreen, and
 * numbered files saved by the viewer. The tests run in name order and share the captured bytes in
 * shot, so a must run first. Each send is checked by reading Bob's next presence line for Alice,
 * which must carry the picture's byte length. Setup puts Alice online so those presence lines
 * reach Bob.
 */
package Rise;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.List;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The camera stand-in and the pictures: own display picture, the stored pictures, the viewer. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CameraTest {

    static MsnRise midlet;
    static AppController session;
    static Peer bob;
    /**
     * Bytes of the picture captured in a, against which the later tests compare stored and sent
     * data.
     */
    static byte[] shot;

    @BeforeClass
    public static void signIn() throws Exception {
        session = Phone.aliceAndBob();
        midlet = Phone.midlet;
        bob = Phone.bob;
        // Status 0 puts Alice online. The expect drains the presence line this causes, so later
        // expects see only the lines caused by sends.
        session.setStatus(0);
        bob.expect("NLN NLN alice@hotmail.com");
    }

    @Test
    public void a_aPictureSentWithNoChatOpenBecomesTheOwnDisplayPicture() throws Exception {
        // Starting from a known size lets each arrow press be checked: RIGHT grows 120x90 to
        // 140x105, and two LEFTs bring it down to 100x75, a step of 20 in width and 15 in height.
        ScreenController.imageOptions = "encoding=jpeg&width=120&height=90";
        session.showVideoCapture();
        CameraCanvas camera = Phone.showing(midlet, CameraCanvas.class);
        camera.keyPressed(camera.getKeyCode(Canvas.RIGHT));
        assertEquals("encoding=jpeg&width=140&height=105", ScreenController.imageOptions);
        camera.keyPressed(camera.getKeyCode(Canvas.LEFT));
        camera.keyPressed(camera.getKeyCode(Canvas.LEFT));
        assertEquals("encoding=jpeg&width=100&height=75", ScreenController.imageOptions);

        camera.keyPressed(camera.getKeyCode(Canvas.FIRE)); // Capture
        SendMenu menu = Phone.showing(midlet, SendMenu.class);
        menu.onFirstAction(); // Send
        // The send stores the picture under this record name, and waitFor polls until it appears.
        shot = Phone.waitFor(() -> midlet.downloadPicture("myDisplayPicture25denbuyuk"));
        // A width of 100 confirms that the capture used the size set by the last key presses.
        assertEquals(100, javax.microedition.lcdui.Image.createImage(shot, 0, shot.length).getWidth());
        // With no chat open, the shot becomes Alice's display picture, so Bob's next presence line
        // for her carries its length.
        assertTrue(bob.expect("NLN NLN alice@hotmail.com").contains("Size%3D%22" + shot.length + "%22"));
    }

    @Test
    public void b_existingPicturesArePagedSentAndDeleted() throws Exception {
        // A second, different picture lets the browser's order and its wrap-around be told apart.
        byte[] other = Files.readAllBytes(new File("src/main/resources/displaypicture.png").toPath());
        midlet.savePictureRecord("bob@hotmail.com display picture", other);
        PictureBrowser browser = new PictureBrowser(session);
        assertArrayEquals(other, browser.imageData); // the last store first
        browser.scrollRight(); // round to the start, past a store that holds no picture
        assertArrayEquals(shot, browser.imageData);
        browser.scrollRight();
        assertArrayEquals(other, browser.imageData);
        // A fresh browser starts again on the last stored picture, so the delete below removes the
        // other picture.
        browser = new PictureBrowser(session);
        browser.onSecondAction(); // Delete the picture shown first
        assertNull(midlet.downloadPicture("bob@hotmail.com display picture"));
        // After a delete, the browser shows the next remaining picture, which is the shot.
        assertArrayEquals(shot, browser.imageData);
        browser.onFirstAction(); // Send: the own picture again
        assertTrue(bob.expect("NLN NLN alice@hotmail.com").contains("Size%3D%22" + shot.length + "%22"));
        browser.onSecondAction(); // Delete
        assertNull(midlet.downloadPicture("myDisplayPicture25denbuyuk"));
    }

    @Test
    public void c_theViewerSavesToTheIconStoreAndSavedImagesListSendAndDeleteIt() throws Exception {
        ImageCanvas viewer = new ImageCanvas(session);
        viewer.loadImage(shot);
        // The viewer reports the save in status after the second star press.
        viewer.keyPressed(Canvas.KEY_STAR);
        viewer.keyPressed(Canvas.KEY_STAR);
        assertEquals("kaydedildi", viewer.status);
        // A text record is written straight into the icon store so that the skipping of
        // non-pictures can be checked.
        RecordStoreManager icons = new RecordStoreManager();
        icons.open("icon");
        icons.addString("not a picture"); // listed by neither screen, enumerated before the shot
        icons.close();
        IconListScreen saved = new IconListScreen("Icon", session);
        // Only the shot is listed, so the text record was skipped.
        assertEquals(1, saved.iconList.size());
        assertArrayEquals(shot, saved.iconBytes[0]);
        saved.commandAction(List.SELECT_COMMAND, saved.iconList); // no chat open: the own picture
        assertTrue(bob.expect("NLN NLN alice@hotmail.com").contains("Size%3D%22" + shot.length + "%22"));
        // deleteCommand is private, so it is fetched by reflection and pressed as the user would
        // press it.
        Field delete = IconListScreen.class.getDeclaredField("deleteCommand");
        delete.setAccessible(true);
        // The first delete press opens a form of choices, and the second press, on that form,
        // deletes the ticked entries.
        saved.commandAction((Command) delete.get(saved), saved.iconList);
        saved.deleteChoices.setSelectedIndex(0, true);
        saved.commandAction((Command) delete.get(saved), saved.deleteForm);
        assertEquals(0, saved.iconList.size());
        icons.open("icon");
        icons.loadRecords();
        icons.close();
        // The text record survives, so the delete removed only the picture.
        assertEquals("not a picture", icons.lastRecord);
    }

    @Test
    public void d_theViewerSavesNumberedFilesThroughFileConnection() throws Exception {
        // The viewer's files land under this directory. Clearing both roots' folders makes the
        // numbering start again at 001.
        File disk = new File(System.getProperty("user.home"), ".microemulator/filesystem");
        for (String root : new String[] {"c", "e"}) {
            File[] old = new File(disk, root + "/MsnRiseIMG").listFiles();
            for (int i = 0; old != null && i < old.length; i++) {
                old[i].delete();
            }
        }
        String first = save();
        assertTrue(first.endsWith("MsnRiseIMG/MsnRise_001.jpg"));
        assertArrayEquals(shot, Files.readAllBytes(new File(disk, first).toPath()));
        // A file numbered 007 shows that the next name follows the highest existing number, giving
        // 008, not the count of files, which would give 003.
        Files.write(new File(disk, first.replace("001", "007")).toPath(), shot);
        assertTrue(save().endsWith("MsnRiseIMG/MsnRise_008.jpg"));
    }

    /** Opens the viewer on the shot, presses #, and gives the path it reports. */
    static String save() throws Exception {
        ImageCanvas viewer = new ImageCanvas(session);
        viewer.loadImage(shot);
        viewer.keyPressed(Canvas.KEY_POUND);
        // The status ends with .jpg only once the file is written, and then it holds the file's
        // path.
        return Phone.waitFor(() -> viewer.status.endsWith(".jpg") ? viewer.status : null);
    }
}
