// Stand-in for the servers the app talks to (api.easou.com, api.shupeng.com, a.cdn123.net,
// www.yytingting.com / yytingting.com, books.example and the td.do batch download), none of
// which can be reached here: one JDK HTTP server on 127.0.0.1 port 80 that answers every host
// from the data in stubs/data. The host names reach it through the hosts file stubs/hosts
// (-Djdk.net.hosts.file=stubs/hosts).
package com.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StandInServer
{
	public static final int PORT = 80;
	/** Set once the server runs in this JVM; a system property, as tests may load this class in several class loaders. */
	static final String STARTED = "com.stubs.StandInServer.started";

	final EsouSite mEsou;
	final ShupengSite mShupeng;
	final LanrenSite mLanren;
	final BookSite mBooks;
	final Path mCovers;
	final boolean mbLog;

	StandInServer(Path data, boolean bLog) throws IOException
	{
		mbLog = bLog;
		mBooks = new BookSite(data.resolve("site"), data.resolve("files"));
		mEsou = new EsouSite(data.resolve("esou"));
		mShupeng = new ShupengSite(data.resolve("shupeng"), mBooks);
		mLanren = new LanrenSite(data.resolve("lanren"));
		mBooks.addAudio(mLanren.audioUrls());
		mCovers = data.resolve("covers");
	}

	/**
	 * Starts the server once per JVM; later calls, from any thread or class loader, return at
	 * once. The server's threads are daemons.
	 */
	public static void start()
	{
		start(false);
	}

	static void start(final boolean bLog)
	{
		synchronized (System.getProperties())
		{
			if (System.getProperty(STARTED) != null)
				return;
			final HttpServer[] server = new HttpServer[1];
			final Exception[] error = new Exception[1];
			// The server's dispatcher thread takes its daemon flag from the thread that starts it.
			Thread t = new Thread(new Runnable()
			{
				public void run()
				{
					try
					{
						server[0] = create(bLog);
						server[0].start();
					}
					catch (Exception e)
					{
						error[0] = e;
					}
				}
			}, "stand-in-server-start");
			t.setDaemon(true);
			t.start();
			try
			{
				t.join();
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
				throw new IllegalStateException(e);
			}
			if (error[0] instanceof BindException && answers())
			{
				// Port 80 is already served, by this server from another class loader or a run by hand.
				System.err.println("StandInServer: port " + PORT + " is in use; using the server already there");
			}
			else if (error[0] != null)
			{
				throw new IllegalStateException("StandInServer could not start", error[0]);
			}
			System.setProperty(STARTED, "true");
		}
	}

	static boolean answers()
	{
		try (Socket s = new Socket(InetAddress.getByAddress(new byte[] { 127, 0, 0, 1 }), PORT))
		{
			return s.isConnected();
		}
		catch (IOException e)
		{
			return false;
		}
	}

	static HttpServer create(boolean bLog) throws IOException
	{
		final StandInServer s = new StandInServer(dataDir(), bLog);
		HttpServer server = HttpServer.create(
				new InetSocketAddress(InetAddress.getByAddress(new byte[] { 127, 0, 0, 1 }), PORT), 50);
		server.createContext("/", ex -> s.serve(ex));
		ExecutorService pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stand-in-server");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(pool);
		return server;
	}

	/** stubs/data: the property standin.data, else under the working folder, else above the compiled classes. */
	static Path dataDir() throws IOException
	{
		String prop = System.getProperty("standin.data");
		if (prop != null)
			return Paths.get(prop).toAbsolutePath().normalize();
		Path p = Paths.get("stubs", "data").toAbsolutePath().normalize();
		if (Files.isDirectory(p))
			return p;
		try
		{
			Path dir = Paths.get(StandInServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
			for (; dir != null; dir = dir.getParent())
			{
				if (Files.isDirectory(dir.resolve("stubs/data")))
					return dir.resolve("stubs/data");
			}
		}
		catch (URISyntaxException | RuntimeException e)
		{
			// fall through
		}
		throw new IOException("stubs/data not found (set -Dstandin.data=...)");
	}

	void serve(HttpExchange ex)
	{
		String host = ex.getRequestHeaders().getFirst("Host");
		host = host == null ? "" : host.trim().toLowerCase();
		int colon = host.lastIndexOf(':');
		if (colon > 0 && host.indexOf(']') < colon)
			host = host.substring(0, colon);
		String path = ex.getRequestURI().getPath();
		try
		{
			if (path.equals("/td.do"))
				mEsou.batch(ex);
			else if (host.equals("api.easou.com"))
				mEsou.handle(ex, path);
			else if (host.equals("api.shupeng.com"))
				mShupeng.handle(ex, path);
			else if (host.equals("a.cdn123.net"))
				cover(ex, path);
			else if (host.equals("www.yytingting.com") || host.equals("yytingting.com"))
				mLanren.handle(ex, path);
			else if (host.equals("books.example"))
				mBooks.handle(ex, path);
			else
				Reply.notFound(ex);
		}
		catch (IOException e)
		{
			// the client went away (e.g. it read only the headers)
		}
		catch (RuntimeException e)
		{
			e.printStackTrace();
			try
			{
				Reply.text(ex, 500, "text/plain", "error: " + e + "\n");
			}
			catch (IOException | RuntimeException e2)
			{
				// headers already sent
			}
		}
		finally
		{
			if (mbLog)
				System.out.println(ex.getResponseCode() + " " + ex.getRequestMethod() + " http://" + host + ex.getRequestURI());
			ex.close();
		}
	}

	/** a.cdn123.net/img/r/<name>: a cover image from stubs/data/covers, with its Content-Length. */
	void cover(HttpExchange ex, String path) throws IOException
	{
		Path f = path.startsWith("/img/r/") ? BookSite.file(mCovers, path.substring(7)) : null;
		BookSite.sendFile(ex, f);
	}

	/** Runs the server by hand (as root, from the project folder) and logs each request. */
	public static void main(String[] args) throws Exception
	{
		start(true);
		System.out.println("StandInServer: listening on 127.0.0.1:" + PORT + ", data " + dataDir());
		Thread.currentThread().join();
	}
}
