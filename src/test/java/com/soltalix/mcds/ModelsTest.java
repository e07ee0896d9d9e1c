/*
 * Exercises the model classes directly against the application context, without building screens:
 * Partner's choice of offer by clock time, the thank-you and sticker redeem timers, the daily
 * sticker index, and Mesh parsing of OBJ resources. The managers are created fresh inside each
 * test but keep their state in shared preferences. Within a test, the order of collect, start,
 * clear and clock-shift calls therefore decides what each check sees.
 */
package com.soltalix.mcds;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import com.soltalix.ar.Mesh;
import com.soltalix.mcds.models.MagicStickerManager;
import com.soltalix.mcds.models.Offer;
import com.soltalix.mcds.models.Partner;
import com.soltalix.mcds.models.ThankYouOfferManager;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the jobs rest on: offers by time of day, redeem timers, the sticker of the day, meshes (J28). */
@RunWith(RobolectricTestRunner.class)
public class ModelsTest {
	/**
	 * Robolectric gives each test a new application, so preferences written through it start empty
	 * in every test.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void bundledOffersCoverEveryMinuteAndWindowsEndBeforeTheirEndTime() throws Exception {
		Host.startApp();
		int[] now = new int[1];
		// getCurrentTime() is overridden to read now[0], so the test sets the clock as an hhmm
		// integer. The one-element array lets the anonymous class see each change made by the
		// loop.
		Partner partner = new Partner() {
			@Override
			protected int getCurrentTime() {
				return now[0];
			}
		};
		partner.setOffers(Host.partners().getCurrentPartner().getOffers());
		// Visits every hhmm value of the day. At minute 59 it adds 41 to reach the next hour (1059
		// + 41 = 1100), so 1060 to 1099, which are not times, are skipped.
		for (now[0] = 0; now[0] < 2400; now[0] += now[0] % 100 == 59 ? 41 : 1) {
			assertNotNull("no offer at " + now[0], partner.getCurrentOffer());
		}
		// At 1029 the breakfast window still applies; at 1030 the next window has begun. A
		// window's end time is therefore exclusive: breakfast ends at 1030 but does not cover it.
		now[0] = 1029;
		Offer breakfast = partner.getCurrentOffer();
		now[0] = 1030;
		assertEquals(1030, partner.getCurrentOffer().getStart_time());
		assertEquals(1030, breakfast.getEnd_time());
	}

	@Test
	public void redeemTimersRunOnceAndAnExpiredStickerTimerEmptiesTheBook() {
		ThankYouOfferManager thankYou = new ThankYouOfferManager();
		// startRedeemTimer returns true only when no timer is running yet, so the second call
		// below returns false.
		assertTrue(thankYou.startRedeemTimer(app));
		long left = thankYou.redeemTimerSecondsRemaining(app);
		// The timer lasts 300 seconds. The lower bound of 290 leaves room for time passing between
		// starting the timer and reading it.
		assertTrue(left > 290 && left <= 300);
		assertFalse(thankYou.startRedeemTimer(app));
		thankYou.clearRedeemTimer(app);
		assertFalse(thankYou.isRedeemTimerActive(app));

		MagicStickerManager stickers = new MagicStickerManager();
		stickers.collectSticker(app);
		// Writes a timeout one second in the past straight into the sticker preferences, making
		// the timer look expired without waiting. The checks that follow then find no active timer
		// and an empty book.
		app.getSharedPreferences("MagicStickersPrefs", Context.MODE_PRIVATE).edit()
				.putLong("redeemTimeoutLong", stickers.secondsFromEpoch() - 1).commit();
		assertFalse(stickers.isRedeemTimerActive(app));
		assertEquals(0, stickers.getCollectedStickers(app));
	}

	@Test
	public void aNewStickerIsOfferedEachDayAndTheCycleWraps() {
		MagicStickerManager stickers = new MagicStickerManager();
		// Before any collection the index is 0, and collecting today's sticker does not advance
		// it. Because today's sticker is already held, isNewSticker(0) is false.
		assertEquals(0, stickers.getStickerIndex(app));
		stickers.collectSticker(app);
		assertEquals(0, stickers.getStickerIndex(app));
		assertFalse(stickers.isNewSticker(app, 0));

		// Moves the manager's clock one day forward, so the next sticker, index 1, is offered and
		// counts as new.
		stickers.setTimeOffset(stickers.secondsFromEpoch() + 24 * 60 * 60);
		assertEquals(1, stickers.getStickerIndex(app));
		assertTrue(stickers.isNewSticker(app, 1));
		// With the earlier one, seven more collects make eight, a full book, and the index reads
		// 7. Two more days on, the index wraps back to 0.
		for (int i = 0; i < 7; i++) {
			stickers.collectSticker(app);
		}
		assertTrue(stickers.hasAllStickers(app));
		assertEquals(7, stickers.getStickerIndex(app));
		stickers.setTimeOffset(stickers.secondsFromEpoch() + 2 * 24 * 60 * 60);
		assertEquals(0, stickers.getStickerIndex(app));
	}

	@Test
	public void meshLoadsATexturedObjPlaneAndRejectsOtherFiles() {
		// The plane has six indices, two triangles, and eight floats per vertex. The second vertex
		// therefore starts at float 8.
		Mesh plane = new Mesh(R.raw.texturedplane, app);
		assertArrayEquals(new short[] {0, 1, 2, 3, 4, 5}, plane.get_indices());
		float[] secondCorner = new float[8];
		System.arraycopy(plane.get_vertices(), 8, secondCorner, 0, 8);
		assertArrayEquals(new float[] {120, -160, 0, 0, 0, 1, 1, 0}, secondCorner, 0);
		// Six vertices times eight floats is 48, so the buffer capacity is counted in floats.
		assertEquals(48, plane.get_vb().capacity());
		// friestexture is not OBJ text, so no vertex buffer is built and a load failure is logged.
		assertNull(new Mesh(R.raw.friestexture, app).get_vb());
		assertTrue(Host.logged("Soltalix", "failed to load"));

		// One normal for three vertices, and more texture coordinates than vertices.
		String obj = "OBJ\nv 0 0 0\nv 1 0 0\nv 0 1 0\nvt 0 0\nvt 1 0\nvt 0 1\nvt 1 1\nvn 0 0 1\nf 1/4/1 2/2/1 3/3/1\n";
		// Wraps the application context so openRawResource returns the in-memory OBJ text for any
		// id, which is why Mesh is given id 1.
		Context file = new ContextWrapper(app) {
			@Override
			public Resources getResources() {
				return new Resources(app.getAssets(), app.getResources().getDisplayMetrics(), app.getResources().getConfiguration()) {
					@Override
					public InputStream openRawResource(int id) {
						return new ByteArrayInputStream(obj.getBytes(StandardCharsets.US_ASCII));
					}
				};
			}
		};
		float[] firstCorner = new float[8];
		System.arraycopy(new Mesh(1, file).get_vertices(), 0, firstCorner, 0, 8);
		// The first corner takes texture coordinate 4, (1, 1), rather than the coordinate at its
		// own position, so indices are followed per face corner. Its expected normal has z = -1,
		// the opposite sign of the file's vn 0 0 1.
		assertArrayEquals(new float[] {0, 0, 0, 0, 0, -1, 1, 1}, firstCorner, 0);
	}
}
