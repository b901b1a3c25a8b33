/*
 * Checks MusicUtil.getMusicList on a temporary external storage tree. A null, empty or missing
 * path falls back to dalrafen/music, and a relative path is taken under dalrafen/. Only music
 * files are kept: the extension check ignores case (d.MP3 passes), while a .jpg and a file merely
 * named mp3 with no extension are dropped. A path containing /mnt/ is used as it stands.
 */
package com.dalrafen.plus.musicplayer.service;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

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
public class MusicUtilTest {
	@Rule
	public TemporaryFolder card = new TemporaryFolder();

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageDirectory(card.getRoot().toPath());
		for (String path : new String[] { "dalrafen/music/d.MP3", "dalrafen/bgm/a.mp3", "dalrafen/bgm/cover.jpg",
				"dalrafen/bgm/b.ogg", "dalrafen/bgm/mp3", "mnt/songs/s.flac" }) {
			File file = new File(card.getRoot(), path);
			file.getParentFile().mkdirs();
			file.createNewFile();
		}
	}

	private static List<String> names(List<MusicDetail> list) {
		List<String> names = new ArrayList<String>();
		for (MusicDetail m : list) {
			names.add(m.mMusicName);
		}
		// Sorts by natural order, so the checks do not depend on the order the files are listed
		// in.
		names.sort(null);
		return names;
	}

	@Test
	public void emptyOrMissingPathGivesDefaultFolder() {
		MusicUtil util = new MusicUtil();
		assertEquals(List.of("d.MP3"), names(util.getMusicList(null)));
		assertEquals(List.of("d.MP3"), names(util.getMusicList("")));
		assertEquals(List.of("d.MP3"), names(util.getMusicList("nothing/here")));
	}

	@Test
	public void relativeFolderOrFileKeepsOnlyMusic() {
		MusicUtil util = new MusicUtil();
		List<MusicDetail> folder = util.getMusicList("bgm");
		assertEquals(List.of("a.mp3", "b.ogg"), names(folder));
		// 编号从 0 起，只数收下的文件
		assertEquals(1, folder.get(1).mMusicId);
		assertEquals(new File(card.getRoot(), "dalrafen/bgm/a.mp3").getPath(), util.getMusicList("bgm/a.mp3").get(0).mMusicPath);
		// A path to a single non-music file gives an empty list, not the default folder.
		assertEquals(0, util.getMusicList("bgm/cover.jpg").size());
		// 含 "/mnt/" 的路径原样使用
		String mnt = new File(card.getRoot(), "mnt/songs").getPath();
		assertEquals(List.of("s.flac"), names(util.getMusicList(mnt)));
	}
}
