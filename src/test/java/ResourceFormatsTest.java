/*
 * Checks the language table the running MIDlet loaded. It also writes a small resource pack into a
 * folder on the MIDlet's class path and checks that the game's ResourceLoader reads a sprite and a
 * raw data entry back as written. A single MIDlet serves both tests: it is started once before
 * them and quit after them.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Vector;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The language file and the resource pack, read as the running MIDlet reads them. */
public class ResourceFormatsTest
{
	private static final File PAKS = new File("target/test-paks");
	private static Emulator game;

	@BeforeClass
	public static void startTheMidlet() throws Exception
	{
		// The res folder must exist before the pack is written into it. The parent folder goes to
		// the emulator as the app class path, so /res/test.pak resolves there.
		new File(PAKS, "res").mkdirs();
		game = Emulator.start("--appclasspath", PAKS.getAbsolutePath());
		game.waitMenu(1);
	}

	@AfterClass
	public static void quit() throws Exception
	{
		game.quit();
	}

	@Test
	public void theLanguageFileGivesEveryKeyItsValue() throws Exception
	{
		Vector keys = (Vector) game.get("LanguageText", "keys");
		assertEquals(24, keys.size());
		assertEquals("PleaseWait", keys.elementAt(0));
		assertEquals("Game_AmmoPickup", keys.elementAt(23));
		assertEquals("Get ready!", game.text("Game_GetReady"));
		assertEquals("Grab chickens for eggs\nand throw them\nat the dragon!", game.text("Game_Info"));
		// An unknown key comes back as itself.
		assertEquals("NoSuchKey", game.text("NoSuchKey"));
	}

	private static byte[] png(int width, int height) throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}

	/**
	 * Writes one frame: a flag byte, a short 3 if bit 1 is set, a short 2 if bit 2 is set, then
	 * the image length and the image bytes. Flags 3 gives the offset (3, 2) checked below.
	 */
	private static void frame(DataOutputStream out, int flags, byte[] image) throws Exception
	{
		out.writeByte(flags);
		if ((flags & 1) != 0) out.writeShort(3);
		if ((flags & 2) != 0) out.writeShort(2);
		out.writeInt(image.length);
		out.write(image);
	}

	@Test
	public void aPackedSpriteKeepsItsFramesSizeAndOffsets() throws Exception
	{
		// A sprite of 10x8 whose first frame is offset by (3, 2) and whose second frame is 6x4,
		// then a data entry.
		ByteArrayOutputStream sprite = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(sprite);
		// Sprite body: a frame count of 2, width 10, height 8 and a zero byte, followed by the two
		// frames.
		out.writeByte(2);
		out.writeShort(10);
		out.writeShort(8);
		out.writeByte(0);
		frame(out, 3, png(10, 8));
		frame(out, 0, png(6, 4));
		byte[] data = {7, 8, 9};

		ByteArrayOutputStream header = new ByteArrayOutputStream();
		DataOutputStream h = new DataOutputStream(header);
		// Each header entry holds the body size, a type byte (4 here, 0 for the data), the name
		// length and the name.
		h.writeInt(sprite.size());
		h.writeByte(4);
		h.writeByte(3);
		h.writeBytes("t.s");
		h.writeInt(data.length);
		h.writeByte(0);
		h.writeByte(5);
		h.writeBytes("d.bin");
		DataOutputStream pak = new DataOutputStream(new FileOutputStream(new File(PAKS, "res/test.pak")));
		// The pack starts with the header size and an entry count of 2, then the header, then the
		// bodies in header order.
		pak.writeInt(header.size());
		pak.writeShort(2);
		header.writeTo(pak);
		sprite.writeTo(pak);
		pak.write(data);
		pak.close();

		Object loader = game.call("ResourceLoader", "getInstance");
		loader.getClass().getMethod("load", String.class, boolean.class).invoke(loader, "/res/test.pak", Boolean.FALSE);
		// Asks for T.s although t.s was written, so the lookup has to ignore case.
		Object[] read = (Object[]) loader.getClass().getMethod("getSprite", String.class).invoke(loader, "T.s");
		assertEquals(2, ((Object[]) read[0]).length);
		// read[1] holds the sprite's declared size, and read[2] holds each frame's offset followed
		// by its image size.
		assertArrayEquals(new int[]{0, 0, 10, 8}, (int[]) read[1]);
		int[][] offsets = (int[][]) read[2];
		assertArrayEquals(new int[]{3, 2, 10, 8}, offsets[0]);
		assertArrayEquals(new int[]{0, 0, 6, 4}, offsets[1]);
		assertNull(read[3]);
		assertArrayEquals(data, (byte[]) loader.getClass().getMethod("getData", String.class).invoke(loader, "d.bin"));
	}
}
