/*
 * Runs MusicScanThread on a temporary folder set as mounted external storage and checks the first
 * Message it posts. A folder holding music gives what 2 with a list of only the music files. A
 * folder with nothing to play gives 3, whether it is missing, empty or on storage that is not
 * mounted.
 */
package com.dalrafen.plus.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dalrafen.plus.musicplayer.aidl.MusicDetail;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MusicScanThreadTest {
	@Rule
	public TemporaryFolder card = new TemporaryFolder();
	private List<Message> messages = new ArrayList<Message>();
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Copies the message because the looper recycles the original once handleMessage
			// returns.
			messages.add(Message.obtain(msg));
		}
	};

	@Before
	public void setUp() {
		// Scan paths such as "/dalrafen/music" are resolved under this temporary root.
		ShadowEnvironment.setExternalStorageDirectory(card.getRoot().toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	private int scan(String path) throws Exception {
		messages.clear();
		MusicScanThread thread = new MusicScanThread(handler, path);
		thread.setFlag(true);
		thread.start();
		// join makes sure the thread has posted before idle delivers its messages. If nothing was
		// posted, messages.get(0) throws.
		thread.join();
		shadowOf(Looper.getMainLooper()).idle();
		return messages.get(0).what;
	}

	@Test
	public void folderWithMusicSendsTheList() throws Exception {
		File folder = new File(card.getRoot(), "dalrafen/music");
		folder.mkdirs();
		new File(folder, "a.m4a").createNewFile();
		new File(folder, "notes.txt").createNewFile();
		// The .m4a file is counted and notes.txt is not, so the list has one entry.
		assertEquals(2, scan("/dalrafen/music"));
		@SuppressWarnings("unchecked")
		List<MusicDetail> list = (List<MusicDetail>) messages.get(0).obj;
		assertEquals(1, list.size());
		assertEquals(new File(folder, "a.m4a").getPath(), list.get(0).mMusicPath);
	}

	@Test
	public void nothingToPlaySendsThree() throws Exception {
		assertEquals(3, scan("/dalrafen/new"));
		// The first scan creates the missing folder. Scanning it again while empty, and again
		// while unmounted, still gives 3.
		assertTrue(new File(card.getRoot(), "dalrafen/new").isDirectory());
		assertEquals(3, scan("/dalrafen/new"));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		assertEquals(3, scan("/dalrafen/new"));
	}
}
