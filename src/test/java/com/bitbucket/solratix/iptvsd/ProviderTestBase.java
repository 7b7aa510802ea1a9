package com.bitbucket.solratix.iptvsd;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import provider.ProviderServer;

/**
 * Serves the input that each test makes: a playlist of two groups and an HD entry, a guide per
 * channel (keys out of time order), logos, streams (205 has none) and the ad list. A test fails
 * when a background thread dies of an exception, which crashes the app on a device.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ProviderTestBase {
	static final String HOST = "http://tv.provider.example";
	static final String[][] CHANNELS = {
			{"201", "sport", "Эфирные", "Спорт"},
			{"202", "kino", "Эфирные", "Кино"},
			{"203", "kinohd", "HD каналы", "Кино HD"},
			{"204", "nauka", "Познавательные", "Наука"},
			{"205", "mult", "Познавательные", "Мульт"}};
	static final byte[] PNG = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==");

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private File root;
	private ProviderServer server;
	private ServerSocket silent;
	private final List<Throwable> crashes = new CopyOnWriteArrayList<Throwable>();

	@Before
	public void startProvider() throws IOException {
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		root = tmp.newFolder("provider");
		server = new ProviderServer(root);
		server.start();
		write("/playlist/android.m3u", playlist("+3", CHANNELS));
		for (String[] ch : CHANNELS) {
			write("/epg/" + ch[0] + ".json", guide("22:00", "00:00", "04:00", "02:00", "08:00", "06:00",
					"10:00", "12:00", "14:00", "18:00", "16:00", "20:00", "23:59"));
			write("/logo/36/" + ch[1] + ".png", PNG);
			if (!ch[0].equals("205")) {
				write("/stream/" + ch[0] + ".ts", "stream " + ch[0]);
			}
		}
		write("/ad/banner.png", PNG);
		writeAd("http://ads.provider.example/offer");
	}

	@After
	public void stopProvider() throws IOException {
		server.stop();
		if (silent != null) {
			silent.close();
		}
		assertEquals("background crashes", "[]", crashes.toString());
	}

	/** Points the proxy at a server that takes connections and answers nothing, closed after 8 s. */
	void silence() throws IOException {
		silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
		final ServerSocket socket = silent;
		new Timer(true).schedule(new TimerTask() {
			@Override
			public void run() {
				try {
					socket.close();
				} catch (IOException e) {
					throw new AssertionError(e);
				}
			}
		}, 8000);
	}

	void writeAd(String link) throws IOException {
		write("/ad/android.json", "[{\"id\": 1, \"image\": \"" + HOST + "/ad/old.png\", \"link\": \"null\", \"name\": \"old\"},"
				+ " {\"id\": 2, \"image\": \"" + HOST + "/ad/banner.png\", \"link\": \"" + link + "\", \"name\": \"Тарифы\"}]");
	}

	void write(String path, String text) throws IOException {
		write(path, text.getBytes(StandardCharsets.UTF_8));
	}

	void write(String path, byte[] data) throws IOException {
		File file = new File(root, path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), data);
	}

	void delete(String path) {
		new File(root, path).delete();
	}

	static String playlist(String shift, String[]... channels) {
		StringBuilder sb = new StringBuilder("#EXTM3U url-tvg=\"" + HOST + "/epg/android.json\" url-logo=\"" + HOST
				+ "/logo\" tvg-shift=" + shift + "\n");
		for (String[] ch : channels) {
			sb.append("#EXTINF:-1 tvg-id=\"").append(ch[0]).append("\" tvg-name=\"").append(ch[1])
					.append("\" tvg-logo=\"").append(ch[1]).append("\" group-title=\"").append(ch[2]).append("\",")
					.append(ch[3]).append("\n").append(HOST).append("/stream/").append(ch[0]).append(".ts\n");
		}
		return sb.toString();
	}

	/** A guide whose programme starting at HH:MM is named "Передача HH:MM". */
	static String guide(String... starts) {
		StringBuilder sb = new StringBuilder("{\"tvguide\": {");
		for (int i = 0; i < starts.length; i++) {
			sb.append(i > 0 ? ", " : "").append('"').append(i + 1).append("\": {\"name\": \"Передача ").append(starts[i])
					.append("\", \"description\": \"\", \"time\": \"2026-12-16 ").append(starts[i]).append(":00\"}");
		}
		return sb.append("}}").toString();
	}
}
