/*
 * Robolectric tests of the Pager service. Setup starts it the way the host app does, handing in a
 * Messenger whose handler records each text it receives, and captures the MediaPlayer that gets
 * created. The tests then send lines through localhost port 45789 and check the recorded texts,
 * toasts, playback and vibration pattern, or destroy the service and check its closing page. All
 * clients go through connect, which retries while the service's listener thread is still binding
 * the port.
 */
package com.bradavio.qt5.tablet3g;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;
import android.os.Vibrator;
import android.widget.Toast;

import java.io.OutputStream;
import java.net.ConnectException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PagerTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Texts from the Messenger's handler, in arrival order. They land only when the main looper
	 * runs.
	 */
	private final List<String> received = new ArrayList<>();
	private MediaPlayer player;
	private Intent started;
	private ServiceController<Pager> service;

	/** Starts the service as the Qt app does, handing in a Messenger that keeps what it gets. */
	@Before
	public void startPager() {
		// The host's setup: Robolectric's MediaPlayer must be told the media info of a source
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(400, 0));
		// Keeps the latest MediaPlayer Robolectric creates, so the tests can see whether it is
		// playing.
		ShadowMediaPlayer.setCreateListener((created, shadow) -> player = created);
		Messenger messenger = new Messenger(new Handler(Looper.getMainLooper(),
				m -> received.add(new String(m.getData().getCharArray(Pager.EXTRA_MSG)))));
		Pager.startPager(app);
		// Robolectric records startService calls without running them, so the intent is read back
		// here.
		started = shadowOf(app).getNextStartedService();
		// Builds the real service from a copy of that intent plus the Messenger, then delivers
		// onCreate and one start command with startId 1.
		service = Robolectric.buildService(Pager.class, new Intent(started).putExtra(Pager.EXTRA_MSG, messenger))
				.create().startCommand(0, 1);
	}

	@Test
	public void startPagerStartsTheDeclaredServiceWhichSaysItIsStarting() throws Exception {
		assertEquals(Pager.class.getName(), started.getComponent().getClassName());
		// Throws NameNotFoundException if the manifest does not declare the service.
		app.getPackageManager().getServiceInfo(started.getComponent(), 0);
		assertEquals("service starting", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void eachLineSentToThePortIsPagedAndAnEmptyOrResetClientPagesNothing() throws Exception {
		send("first\n");
		Socket reset = connect(); // a client that resets the connection while it is read
		// A zero linger time makes close send a reset instead of a normal end of stream.
		reset.setSoLinger(true, 0);
		reset.close();
		send("");
		send("second\n");
		// Posts from the listener thread reach the main looper asynchronously, so this polls for
		// up to ten seconds. It idles the looper until the last expected toast appears.
		long deadline = System.currentTimeMillis() + 10_000;
		while (!ShadowToast.showedToast("second") && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(Arrays.asList("first", "second"), received);
		assertTrue(ShadowToast.showedToast("first"));
		// One toast for "service starting" plus one for each non-empty line. The empty and reset
		// clients add none.
		assertEquals(3, ShadowToast.shownToastCount());
		// A toast is shown through the looper it was made on, which must loop
		Handler toastHandler = ReflectionHelpers.getField(ShadowToast.getLatestToast(), "mHandler");
		assertEquals(Looper.getMainLooper(), toastHandler.getLooper());
		assertTrue(player.isPlaying());
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		assertArrayEquals(new long[]{20,80,20,80,50, 600, 200,80,20,80,50, 600, 300,80,20,80,50, 600, 200,80,20,80,50, 600},
				shadowOf(vibrator).getPattern());
	}

	@Test
	public void destroyingTheServiceSaysSoAndPagesServiceDone() {
		service.destroy();
		shadowOf(Looper.getMainLooper()).idle();
		// Destruction shows two toasts: this lowercase one, and a capitalised long one that comes
		// last.
		assertTrue(ShadowToast.showedToast("service done"));
		assertEquals("Service done", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
		assertEquals(Arrays.asList("Service done"), received);
		assertTrue(player.isPlaying());
	}

	/** Sends text as one client. */
	private static void send(String text) throws Exception {
		// Closing the socket ends the stream, so the server can finish reading the line.
		try (Socket client = connect()) {
			OutputStream out = client.getOutputStream();
			// An empty text writes no bytes, so the client only connects and closes.
			out.write(text.getBytes(StandardCharsets.UTF_8));
			out.flush();
		}
	}

	/** Connects a client; the listener thread may still be binding the port when the first test runs. */
	private static Socket connect() throws Exception {
		long deadline = System.currentTimeMillis() + 10_000;
		Socket socket = null;
		while (socket == null) {
			try {
				socket = new Socket("localhost", 45789);
			} catch (ConnectException e) {
				// Rethrows the refusal once ten seconds have passed, so a service that never
				// listens fails the test.
				if (System.currentTimeMillis() > deadline) throw e;
				Thread.sleep(20);
			}
		}
		return socket;
	}
}
