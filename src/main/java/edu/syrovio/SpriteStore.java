package edu.syrovio;

import java.io.File;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarFile;

import javax.imageio.ImageIO;

/**
 * Map image loaded, use the spriteStore.load all sprites are
 * preloaded for performance. 
 * 
 */

public class SpriteStore {

	/**
	 *  The cache of sprites indexed by their reference
	 */
	private static Map<String, ActiveSprite> store = null;
	private static Map<String, BouncingSprite> bounceStore = null;

	/**
	 * Retrieve a sprite from the store
	 * 
	 * @param ref
	 *            The reference to the image to use for the sprite
	 * @return A sprite instance for the requested reference, or null if it could not be loaded
	 */
	public ActiveSprite load(String ref) {
		if (store == null) {
			store = new HashMap<String, ActiveSprite>();

		}

		ActiveSprite rv = store.get(ref);

		if (rv == null) {
			try {
				// A missing resource or unreadable image lands in the catch; the failure is
				// printed and null returned without caching.
				ActiveSprite tmp = new ActiveSprite(ImageIO.read(this.getClass().getResource(ref)));
				store.put(ref, tmp);
				return tmp;

			} catch (Exception e) {
				System.out.println(e);
				return null;
			}
		}

		return rv;

	}

	/**
	 * Retrieve a bouncing sprite from the store
	 * 
	 * @param ref
	 *            The reference to the image to use for the sprite
	 * @return A bouncing sprite instance for the requested reference, or null if it could not be
	 *         loaded
	 */
	public BouncingSprite loadBouncing(String ref) {
		if (bounceStore == null) {
			bounceStore = new HashMap<String, BouncingSprite>();

		}

		BouncingSprite rv = bounceStore.get(ref);

		if (rv == null) {
			// A failed load is passed on as null, as load reports it.
			ActiveSprite as = load(ref);
			if (as == null)
				return null;
			rv = new BouncingSprite(as);
			bounceStore.put(ref, rv);
		}

		return rv;

	}

	/**
	 * 
	 * Retrieve a copy of a sprite from the store.  Use when you need
	 * another instance of an image to show in your app.
	 * 
	 * @param ref
	 *            The reference to the image to use for the sprite
	 * @return A copy of the sprite for the requested reference, or null if it could not be loaded
	 */
	public ActiveSprite loadCopy(String ref) {
		// Each call returns a new sprite sharing the cached image, so callers can move it
		// independently.
		ActiveSprite rv = load(ref);
		return rv == null ? null : rv.duplicate();

	}

	/**
	 * Pre load a sprite from a file path to get the image ready for screen draw.
	 * This will save time during runtime.
	 * 
	 * 
	 * @param ref file path
	 */
	public void preLoad(String ref) {
		if (store == null) {
			store = new HashMap<>();

		}

		ActiveSprite rv = store.get(ref);

		// Only resources not yet cached are read; failures are printed and skipped.
		if (rv == null) {
			try {
				store.put(ref, new ActiveSprite(ImageIO.read(this.getClass().getResource(ref))));

			} catch (Exception e) {
				System.out.println("Error loading " + ref + ".");
			}
		}

	}

	/**
	 * Pre load a directory of images.
	 * 
	 * 
	 * @param dir a directory path to load all the images from.
	 */
	public void preLoadDir(String dir) {
		try {
			String ref = this.getClass().getResource(dir).toString();
			// Classpath directories are walked on disk; inside a jar every entry whose path
			// contains dir is preloaded.
			if (ref.startsWith("file:")) {
				File f = new File(ref.substring(ref.indexOf("file:") + "file:".length()));

				if (f.isDirectory()) {
					processDir(f);
				} else {
					preLoad(dir);
				}
			} else if (ref.startsWith("jar:")) {
				// The jar path is the text between "file:" and the "!" that separates the jar from
				// the entry.
				File f = new File(ref.substring(ref.indexOf("file:") + "file:".length(), ref.lastIndexOf('!')));
				JarFile j = new JarFile(f);
				Enumeration e = j.entries();
				while (e.hasMoreElements()) {
					String s = "/" + e.nextElement();
					if (s.contains(dir)) {
						preLoad(s);
					}
				}
				j.close();

			}
		} catch (Exception e) {

			System.out.println(e);
		}
	}

	private void processDir(File f) {
		for (File en : f.listFiles()) {
			if (en.isDirectory()) {
				processDir(en);
			} else {
				// Turns an absolute file path into a classpath path by replacing the classpath
				// root with "/".
				String rep = this.getClass().getResource("/").toString().replace("file:", "");
				preLoad(en.toString().replace(rep, "/"));
			}
		}
	}

}
