/*
 * Loads the game's images from packed resource files into a shared current set and builds paletted
 * images in memory. loadSpriteSet and getBackgroundImage read files of 8-byte headers followed by
 * length-prefixed encoded frames. loadAllSprites instead reads raw palette-index frames for the
 * player and turns each one into a PNG with buildPngImage, using palettes that loadPalettes must
 * have read first. Each loader replaces the static currentSet, loaded and spriteArray, and
 * getSprite searches only the set loaded last, so a set must be loaded before its sprites are
 * fetched. buildPngImage fills the static pngBuffer through the write helpers and checksum
 * routines.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class SpriteLoader {
    /**
     * True only while loadAllSprites runs.
     */
    public static boolean loading = false;
    public static int loadedCount = 0;

    public static int useCache = 0xF;
    public static byte[] buf3 = new byte[4];
    public static byte[] buf_background = new byte[0];
    public static int[] backgroundOffset = new int[0];
    public static int[] backgroundSize = new int[0];
    public static Image[] b00;
    /**
     * loadPalettes uses its row count, 8, as the number of palette files to read.
     */
    public static short[][] b01 = new short[8][20];
    /**
     * One row per palette file. Each row's 60 bytes become the PLTE body that buildPngImage
     * writes, 20 RGB entries of three bytes each.
     */
    public static byte[][] paletteBytes = new byte[8][60];
    public static byte[] buf;
    public static String palettes[] = {"pal.blue.png.pal", "pal.creme.png.pal", "pal.green.png.pal", "pal.pine.png.pal", "pal.purple.png.pal", "pal.red.png.pal", "pal.turkis.png.pal", "pal.yellow.png.pal"};

    /* raw image sizes*/
    public static int[] frame_size = {2368, 3240, 4148, 4686, 4851, 4992, 4818, 2870, 3380, 2760, 2380, 2074, 2320, 3060, 2870, 1104, 1380, 1872, 2324, 2552, 2465, 4437, 4263, 4176, 3870, 3526, 3096, 2550, 2688, 3403, 1104, 1058, 1058, 3348, 3444, 3160, 2555, 1900, 1900, 1624, 408, 408, 294, 294};
    /* image sizes*/
    public static int[] sizex = {32, 45, 61, 71, 77, 78, 73, 41, 52, 60, 70, 61, 58, 51, 41, 23, 23, 26, 28, 29, 29, 51, 49, 48, 45, 41, 36, 30, 32, 41, 23, 23, 23, 36, 41, 40, 35, 25, 25, 28, 17, 17, 14, 14};
    /**
     * Together with sizex and frame_size, holds one entry per name in sprites[0], in the same
     * order. Each frame_size entry equals width times height, one palette index per pixel, e.g. 32
     * * 74 = 2368 for index 0.
     */
    public static int[] sizey = {74, 72, 68, 66, 63, 64, 66, 70, 65, 46, 34, 34, 40, 60, 70, 48, 60, 72, 83, 88, 85, 87, 87, 87, 86, 86, 86, 85, 84, 83, 48, 46, 46, 93, 84, 79, 73, 76, 76, 58, 24, 24, 21, 21};

    /**
     * Seven name sets. The position of a set is the id given to loadSpriteSet, which picks the
     * resource file at the same position there, and the names must follow the order of entries in
     * that file. Set 0 is also the list that loadAllSprites fills.
     */
    public static String[][] sprites = {
        new String[]{"break0020.kspr",
            "break0021.kspr",
            "break0022.kspr",
            "break0023.kspr",
            "break0024.kspr",
            "break0025.kspr",
            "break0026.kspr",
            "fall0000.kspr",
            "fall0001.kspr",
            "fall0002.kspr",
            "fall0003.kspr",
            "fall0004.kspr",
            "fall0005.kspr",
            "fall0006.kspr",
            "fall0007.kspr",
            "jump0000.kspr",
            "jump0001.kspr",
            "jump0002.kspr",
            "jump0003.kspr",
            "jump0004.kspr",
            "jump0005.kspr",
            "skiposition0000.kspr",
            "skiposition0001.kspr",
            "skiposition0002.kspr",
            "skiposition0003.kspr",
            "skiposition0004.kspr",
            "skiposition0005.kspr",
            "skiposition0006.kspr",
            "skiposition0007.kspr",
            "skiposition0008.kspr",
            "slide0000.kspr",
            "slide0001.kspr",
            "slide0002.kspr",
            "land0011.kspr",
            "land0012.kspr",
            "land0013.kspr",
            "land0014.kspr",
            "loose0000.kspr",
            "win0000.kspr",
            "grip0000.kspr",
            "larm01.kspr",
            "larm02.kspr",
            "warm01.kspr",
            "warm02.kspr"
        },
        new String[]{
            "green.kspr",
            "iconland.kspr",
            "iconleftwind00.kspr",
            "iconleftwind01.kspr",
            "iconleftwind02.kspr",
            "iconleftwind03.kspr",
            "iconposition.kspr",
            "iconpower.kspr",
            "iconrightwind00.kspr",
            "iconrightwind01.kspr",
            "iconrightwind02.kspr",
            "iconrightwind03.kspr",
            "iconski.kspr",
            "iconskigreen.kspr",
            "iconskired00.kspr",
            "iconskired01.kspr",
            "iconwind.kspr",
            "iconwindski.kspr",
            "red.kspr",},
        new String[]{"tree00.kspr",
            "tree01.kspr",
            "tree02.kspr",
            "tree03.kspr",
            "tree04.kspr",
            "tree05.kspr",
            "tree06.kspr",
            "tree07.kspr",
            "tree08.kspr"},
        new String[]{"stone00.kspr",
            "stone01.kspr",
            "stone02.kspr",
            "stone03.kspr",
            "stone04.kspr"},
        new String[]{"snow00.kspr",
            "snow01.kspr",
            "snow02.kspr",
            "snow03.kspr"},
        new String[]{"01.kspr",
            "02.kspr",
            "03.kspr",
            "04.kspr",
            "05.kspr",
            "06.kspr",
            "07.kspr",
            "08.kspr",},
        new String[]{"cursor01.kspr",
            "cursor02.kspr",
            "cursor03.kspr",
            "down.kspr",
            "Font8x8.kspr",
            "left.kspr",
            "N60_Locked.kspr",
            "N60_MainBar.kspr",
            "N60_MainMid.kspr",
            "N60_MedGold.kspr",
            "N60_Unlocked.kspr",
            "porno.kspr",
            "right.kspr",
            "up.kspr",
        }
    };
    /**
     * Entries of back.dat in file order. getBackgroundImage compares only the first character of
     * each name with a level's first digit.
     */
    public static String[] backgrounds = {
        "100.kspr",
        "101.kspr",
        "200.kspr",
        "201.kspr",
        "300.kspr",
        "401.kspr",
        "501.kspr",
        "601.kspr",
        "701.kspr",
        "801.kspr",
    };
    /**
     * Row of paletteBytes that readSpriteFrame uses when building images.
     */
    public static int palette = 0;
    /**
     * Makes loadAllSprites allocate fresh arrays.
     */
    public static boolean first = true;

    /**
     * currentSet, loaded and spriteArray are parallel and each loader replaces them together.
     * loaded[i] records whether spriteArray[i] itself has already been handed out.
     */
    public static String[] currentSet;
    public static boolean[] loaded;
    public static Sprite[] spriteArray;

    /**
     * Searches the current set in order, so with duplicate names the first one wins. The first
     * request for a name returns the stored Sprite and marks it handed out; later requests get a
     * new Sprite that shares its frames, so each caller can position its own copy. A name outside
     * the current set prints a message and returns null.
     */
    public static Sprite getSprite(String name) {
        int indexCount = 0;
        while (indexCount < currentSet.length && !name.equals(currentSet[indexCount])) {
            indexCount++;
        }
        if (indexCount < currentSet.length) {
            if (!loaded[indexCount]) {
                loaded[indexCount] = true;
                return spriteArray[indexCount];
            } else {
                return new Sprite(spriteArray[indexCount]);
            }
        } else {
            System.out.println(name + " not found.");
            return null;
        }
    }

    /**
     * Decodes the raw player frames with the current palette. The arrays are allocated on the first
     * call and after another set has replaced them. Otherwise later calls reuse the stored Sprites,
     * so references already handed out receive the recoloured images. Any exception stops loading
     * silently, but loading is still reset.
     */
    public static void loadAllSprites() {
        loading = true;
        System.gc();

        // Switching from another set resets first, so the arrays are sized for sprites[0] and
        // spriteArray no longer holds another set's Sprites.
        if (currentSet != sprites[0]) first = true;
        currentSet = sprites[0];

        if (first) {
            loaded = new boolean[currentSet.length];
            spriteArray = new Sprite[loaded.length];
            first = false;
        }

        try {
            /* raw player frames are split over two files */
            InputStream input = "".getClass().getResourceAsStream("/res/rawPlayer1.dat");

            // Each iteration decodes one frame and, while a splash is showing, raises its progress
            // count and repaints.
            for (int idx = 0; idx < sprites[0].length; idx++) {
                // Frames 0 to 20 come from the first file; frames 21 onward, starting with the
                // first ski-position frame, come from the second.
                if (idx == 21) {
                    input.close();
                    input = null;
                    input = "".getClass().getResourceAsStream("/res/rawPlayer2.dat");
                }
                if (SkiSpringen.splash != null) {
                    SkiSpringen.splash.loadedSteps++;
                    SkiSpringen.canvas.repaint();
                }
                readSpriteFrame(input, idx);
            }
            input.close();
            System.gc();
        } catch (Exception e) {
        }
        loading = false;
    }

    public static void loadSpriteSet(int id) {
        // Dropping the old arrays before loading lets the collector reclaim them first.
        loaded = null;
        spriteArray = null;
        System.gc();
        System.gc();

        currentSet = sprites[id];
        loaded = new boolean[currentSet.length];
        spriteArray = new Sprite[loaded.length];

        // Indexed by the same id as sprites, so the two arrays must keep the same order.
        final String spriteNames[] = {"/res/player.dat",
            "/res/icons.dat",
            "/res/trees.dat",
            "/res/stones.dat",
            "/res/snow.dat",
            "/res/menuThumb.dat",
            "/res/menu.dat"};

        try {

            InputStream input = "".getClass().getResourceAsStream(spriteNames[id]);


            // Each entry starts with an 8-byte header: byte 2 is the frame count, byte 3 must be
            // 17, and bytes 4-5 and 6-7 hold width and height, high byte first.
            byte[] header = new byte[8];
            int res;
            int read = 0;
            int total = 0;
            Sprite temp = null;
            for (int idx = 0; idx < currentSet.length; idx++) {
                read = 0;
                total = 0;
                // Repeats the read until all 8 bytes arrive or the stream ends, because one read
                // may return fewer bytes.
                do {
                    read = input.read(header, total, header.length - total);
                    total += read;
                } while (!(read == -1 || total >= header.length));
                res = toUnsigned(header[3]);
                if (res == 17) {
                    int frames = toUnsigned(header[2]);
                    // e.g. header bytes 0x01 and 0x20 give 256 + 32 = 288.
                    int w = (toUnsigned(header[4]) << 8) + toUnsigned(header[5]);
                    int h = (toUnsigned(header[6]) << 8) + toUnsigned(header[7]);
                    temp = new Sprite();
                    temp.frames = new Image[frames];
                    temp.width = w;
                    temp.height = h;
                    temp.frameCount = frames;
                    for (int j = 0; j < frames; j++) {
                        // Each frame is a 4-byte big-endian length followed by that many bytes,
                        // which Image.createImage decodes.
                        int size = (toUnsigned((byte) input.read()) << 24) + (toUnsigned((byte) input.read()) << 16) + (toUnsigned((byte) input.read()) << 8) + toUnsigned((byte) input.read());
                        byte[] data = new byte[size];
                        read = 0;
                        total = 0;
                        do {
                            read = input.read(data, total, data.length - total);
                            total += read;
                        } while (!(read == -1 || total >= data.length));

                        temp.frames[j] = Image.createImage(data, 0, data.length);

                    }
                } else {
                    // On this path temp keeps the previous entry's Sprite, or null at the first
                    // entry, and that value is stored at this index.
                    System.out.println("Unknown sprite");
                }
                // A freshly loaded entry counts as not yet handed out.
                loaded[idx] = false;
                spriteArray[idx] = temp;
                if (SkiSpringen.splash != null) {
                    SkiSpringen.splash.loadedSteps++;
                    SkiSpringen.canvas.repaint();
                }
            }
            input.close();
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads back.dat entries in order until one matches, then returns its first frame. With change
     * false, the first entry whose name starts with the level's first digit matches, e.g. level 3
     * gives 300.kspr and level 12 gives 100.kspr. With change true, level 1 gives 101.kspr, level
     * 2 gives 201.kspr and any higher level gives 101.kspr. No match returns null, and decoded
     * images are not kept in spriteArray.
     */
    public static Image getBackgroundImage(int level, boolean change) {
        boolean found = false;
        loaded = null;
        spriteArray = null;
        System.gc();
        System.gc();

        currentSet = backgrounds;
        loaded = new boolean[currentSet.length];
        spriteArray = new Sprite[loaded.length];

        try {

            InputStream input = "".getClass().getResourceAsStream("/res/back.dat");


            byte[] header = new byte[8];
            int res;
            int read = 0;
            int total = 0;
            Sprite temp = null;
            for (int idx = 0; idx < currentSet.length; idx++) {
                read = 0;
                total = 0;
                do {
                    read = input.read(header, total, header.length - total);
                    total += read;
                } while (!(read == -1 || total >= header.length));
                res = toUnsigned(header[3]);
                if (res == 17) {
                    int frames = toUnsigned(header[2]);
                    int w = (toUnsigned(header[4]) << 8) + toUnsigned(header[5]);
                    int h = (toUnsigned(header[6]) << 8) + toUnsigned(header[7]);
                    temp = new Sprite();
                    temp.frames = new Image[frames];
                    temp.width = w;
                    temp.height = h;
                    temp.frameCount = frames;
                    for (int j = 0; j < frames; j++) {
                        int size = (toUnsigned((byte) input.read()) << 24) + (toUnsigned((byte) input.read()) << 16) + (toUnsigned((byte) input.read()) << 8) + toUnsigned((byte) input.read());
                        byte[] data = new byte[size];
                        read = 0;
                        total = 0;
                        do {
                            read = input.read(data, total, data.length - total);
                            total += read;
                        } while (!(read == -1 || total >= data.length));

                        temp.frames[j] = Image.createImage(data, 0, data.length);

                    }
                } else {
                    System.out.println("Unknown sprite");
                }

                // found is tested before the current entry can set it, so the entry returned is
                // the one after the marked entry.
                if (found && change) {
                    input.close();
                    return temp.frames[0];
                }
                if (!change) {
                    if ((level + "").charAt(0) == currentSet[idx].charAt(0)) {
                        input.close();
                        return temp.frames[0];
                    }
                } else {
                    // mark the entry for levels 1 and 2 (any entry above that);
                    // the entry following it is returned
                    if (level == 1 && currentSet[idx].charAt(0) == '1') {
                        found = true;
                    } else if (level == 2 && currentSet[idx].charAt(0) == '2') {
                        found = true;
                    } else if (level > 2) {
                        found = true;
                    }
                }
            }
            input.close();
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A non-negative index wraps into 0 to 7, e.g. 10 selects palette 2.
     */
    public static void setPaletteIndex(int index) {
        palette = index % 8;
    }

    public static void noop(int label) {
    }

    /**
     * Must run before any raw frame is built, because readSpriteFrame reads paletteBytes[palette].
     */
    public static void loadPalettes() {
        InputStream input;
        for (int i = 0; i < b01.length; i++) {
            input = "".getClass().getResourceAsStream("/res/" + palettes[i]);
            try {
                // One read call fills at most the row's 60 bytes.
                input.read(paletteBytes[i]);
                input.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            System.gc();
        }
    }

    /**
     * Frame j starts j * width * height bytes into raw, e.g. j = 2 with 10 x 10 frames starts at
     * 200. rgb needs at least width * height entries.
     */
    public static void applyPalette(int j, int imgWidth, int imgHeight, byte
            raw[], short palette[], short rgb[]) {
        int size = imgWidth * imgHeight;
        int base = j * size;
        for (int i = 0; i < size; i++) {
            rgb[i] = palette[raw[base++]];
        }
    }

    public static final int toUnsigned(byte c) {
        // e.g. the byte 0xF0, which is -16 in Java, becomes 240.
        return c & 0xff;
    }

    /**
     * Reads one raw frame of frame_size[index] palette indices and turns it into a PNG with the
     * current palette. index picks the entry of sizex, sizey, frame_size and spriteArray. Always
     * returns null, and the result is stored in spriteArray[index].
     */
    public static Sprite readSpriteFrame(InputStream input, int index) {
        try {
            Sprite temp;
            byte[] data;
            int read = 0;
            int total = 0;

            int width;
            int height;

            int frames = 1;

            width = sizex[index];
            height = sizey[index];

            // Reusing the stored Sprite means references already handed out point to the newly
            // built image.
            if (spriteArray[index] == null) {
                temp = new Sprite();
                temp.frames = new Image[frames];
            } else {
                temp = spriteArray[index];
            }

            temp.width = width;
            temp.height = height;
            temp.frameCount = 1;

            for (int j = 0; j < frames; j++) {
                // The stream must supply frame_size[index] bytes next; reading stops when they are
                // all read or the stream ends.
                data = new byte[frame_size[index]];
                read = 0;
                total = 0;
                do {
                    read = input.read(data, total, data.length - total);
                    total += read;
                } while (!(read == -1 || total >= data.length));
                // Width and height are passed as both target and source size, so buildPngImage
                // copies rows without scaling.
                temp.frames[0] = buildPngImage(width, height, data, paletteBytes[palette], true, width, height);
                data = null;
            }
            loaded[index] = false;
            spriteArray[index] = temp;
            return null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Writes high byte first, as PNG lengths, chunk types and checksums require.
     */
    private static void writeInt(int i) {
        pngBuffer[pngPos] = (byte) (i >>> 24);
        pngBuffer[pngPos + 1] = (byte) (0xFF & (i >> 16));
        pngBuffer[pngPos + 2] = (byte) (0xFF & (i >> 8));
        pngBuffer[pngPos + 3] = (byte) (0xFF & i);
        pngPos += 4;
    }

    private static void writeByte(int i) {
        pngBuffer[pngPos] = (byte) (0xFF & i);
        pngPos += 1;
    }

    private static void writeBytes(byte[] buffer, int offset, int length) {
        System.arraycopy(buffer, offset, pngBuffer, pngPos, length);
        pngPos += length;
    }

    /**
     * Writes low byte first, unlike writeInt, as the length fields of a stored deflate block
     * require.
     */
    private static void writeShort(int i) {
        pngBuffer[pngPos] = (byte) (0xFF & (i));
        pngBuffer[pngPos + 1] = (byte) (0xFF & (i >> 8));
        pngPos += 2;
    }

    /**
     * Builds the CRC-32 lookup table with the reflected polynomial that PNG uses, once until
     * clearCrcTable drops it. buildPngImage calls this on every build, so a cleared table gets
     * rebuilt.
     */
    public static void initCrcTable() {
        if (crcTable == null) {
            crcTable = new int[256];
            for (int n = 0; n < 256; n++) {
                int c = n;
                for (int k = 0; k < 8; k++) {
                    if ((c & 1) == 1) {
                        c = 0xEDB88320 ^ (c >>> 1);
                    } else {
                        c >>>= 1;
                    }
                }
                crcTable[n] = c;
            }
        }
    }

    public static void clearCrcTable() {
        crcTable = null;
    }

    private static int computeCrc(int ofs, int len) {
        // Table-driven CRC-32 over pngBuffer from ofs for len bytes: it starts from all ones and
        // inverts the result.
        int crc = 0xFFFFFFFF;

        while (len-- > 0) {
            int val = pngBuffer[ofs++] & 0xFF;
            int c = crcTable[(crc ^ val) & 0xFF];
            crc = (c ^ (crc >>> 8));
        }
        return crc ^ 0xFFFFFFFF;
    }

// appends the 4-byte CRC checksum of the current chunk
    private static void writeChunkCrc() {
        // chunkStart is set just after each length field, so the CRC covers the chunk type and
        // body, as PNG requires.
        writeInt(computeCrc(chunkStart, pngPos - chunkStart));
    }

// appends the 4-byte Adler-32 checksum of the image data
    private static void writeAdlerChecksum() {
        // adlerStart is set after the block header, so the checksum covers only the filtered pixel
        // rows.
        writeInt((int) adler32(adlerStart, pngPos - adlerStart));
    }
    public static byte[] pngBuffer;
    public static int pngPos;
    public static int chunkStart;
    public static int adlerStart;
    public static int[] crcTable;
    public static final int PNG_SIGNATURE_1 = 0x89504e47;
    public static final int PNG_SIGNATURE_2 = 0x0d0a1a0a;
    public static final int CHUNK_IHDR = 0x49484452;
    public static final int CHUNK_PLTE = 0x504c5445;
    public static final int CHUNK_TRNS = 0x74524e53;
    public static final int CHUNK_IDAT = 0x49444154;
    public static final int CHUNK_IEND = 0x49454e44;

    /**
     * Wraps palette-index pixels in an uncompressed PNG: signature, an IHDR with 8-bit indexed
     * colour, a PLTE from palette, an optional tRNS, one IDAT holding a zlib stream with a single
     * stored deflate block, and IEND. A width or height of -1 means the source size, and a
     * different target size samples the source by nearest neighbour. The result is null if
     * Image.createImage rejects the bytes.
     */
    public static Image buildPngImage(int width, int height, byte[] rawRgb, byte[] palette, boolean isTransparent, int sourceWidth, int sourceHeight) {
        initCrcTable();

        if (width == -1) {
            width = sourceWidth;
        }
        if (height == -1) {
            height = sourceHeight;
        }

        // Each row gets one filter byte plus width index bytes, e.g. 32 x 74 gives 33 * 74 = 2442.
        // The stored block length is written in 16 bits, so this value must stay at most 65535.
        int adlerSize = (width + 1) * height;
        // The 11 bytes are the 2-byte zlib header, the 1-byte block header, the two 2-byte length
        // fields and the 4-byte Adler-32.
        int idatSize = 11 + adlerSize;
        // The constants add up to 69 bytes: signature, IHDR, and the length, type and CRC of PLTE,
        // IDAT and IEND. e.g. a 32 x 74 frame with a 60-byte palette needs 69 + 60 + 2453 = 2582
        // bytes, plus 13 for tRNS, giving 2595.
        int imageSize = 37 + 8 + palette.length + 12 + idatSize + 12;
        if (isTransparent) {
            imageSize += 13; //transparency block
        }
        pngBuffer = new byte[imageSize];

        pngPos = 0;
        {   /* PNG signature */
            writeInt(PNG_SIGNATURE_1);
            writeInt(PNG_SIGNATURE_2);
        }

        {   /* IHDR */
            writeInt(13); /* chunk body size: 13 bytes */
            chunkStart = pngPos;
            writeInt(CHUNK_IHDR);
            writeInt(width);
            writeInt(height);
            writeByte(8); /* bit depth = 8 */
            writeByte(3); // color type 3: indexed
            writeByte(0); /* compression = deflate */
            writeByte(0); /* filter = standard */
            writeByte(0); /* interlace = none */
            writeChunkCrc();
        }

        { //next, palette
            writeInt(palette.length); /* chunk body size */
            chunkStart = pngPos;
            writeInt(CHUNK_PLTE);
            for (int i = 0; i < palette.length; i++) {
                writeByte(palette[i]);
            }
            writeChunkCrc();
        }

        if (isTransparent) {
            /* tRNS - transparent color chunk */
            writeInt(1); /* chunk body size: 1 byte */
            chunkStart = pngPos;
            writeInt(CHUNK_TRNS);
            // A body of one zero byte makes palette entry 0 fully transparent; entries not listed
            // stay opaque.
            writeByte(0);
            writeChunkCrc();
        }

        {   /* IDAT */
            writeInt(idatSize); /* length */
            chunkStart = pngPos;
            writeInt(CHUNK_IDAT); /* id */
            /* zlib stream header */
            writeByte(0x78);
            // These bytes form the zlib header; the data that follows is stored, not compressed.
            writeByte(0xda);
            // Block header with the final-block bit set and the stored type.
            writeByte(0x01); // final stored deflate block

            writeShort(adlerSize); // block length
            writeShort(~adlerSize); // one's complement of block length

            // The Adler-32 covers only the uncompressed data written from here on.
            adlerStart = pngPos;

            // Same size: each source row is copied after a filter byte of 0, meaning no filter.
            if ((sourceHeight == height) && (sourceWidth == width)) {
                int offset = 0;
                for (int i = 0; i < height; i++) {
                    writeByte(0);
                    writeBytes(rawRgb, offset, width);
                    offset += width;
                }
            } else {

                // 8.8 fixed-point step per target pixel, e.g. source width 64 to width 32 gives
                // 512, which takes every second source pixel.
                int xIncr = (sourceWidth << 8) / width;
                int yIncr = (sourceHeight << 8) / height;
                int yC = 0;

                for (int y = 0; y < height; y++) {
                    int sourceOffset = (yC >> 8) * sourceWidth;
                    int xC = 0;
                    writeByte(0);
                    for (int x = 0; x < width; x++) {
                        int s = sourceOffset + (xC >> 8);
                        writeByte(rawRgb[s]);
                        xC += xIncr;
                    }
                    yC += yIncr;
                }
            }
            /* Build Adler-32 checksum */
            writeAdlerChecksum();
            // The IDAT CRC runs from its type field through the Adler-32.
            writeChunkCrc();
        }

        { // IEND
            writeInt(0); // length
            chunkStart = pngPos;
            writeInt(CHUNK_IEND); // id
            // IEND has no body, so its CRC is a fixed value written directly.
            writeInt(0xAE426082); //crc for IEND
        }
        Image img = null;
        try {
            img = Image.createImage(pngBuffer, 0, pngBuffer.length);
        } catch (Exception e) {
        }
        // Released after decoding; pngBuffer holds data only during a build.
        pngBuffer = null;

        return img;
    }
    /**
     * largest prime smaller than 65536
     */
    public static final int BASE = 65521;

    /**
     * Computes Adler-32 over pngBuffer from offset for len bytes. s1 starts at 1 and sums the
     * bytes, and s2 sums each running s1. Both are reduced modulo BASE after each block of at most
     * 3800 bytes rather than after every byte. The result puts s2 in the high 16 bits and s1 in
     * the low 16.
     */
    private static long adler32(final int offset, final int len) {
        int remaining = len;
        int idx = offset;
        int s1 = 1 & 0xffff;
        int s2 = 1 >>> 16;

        while (remaining > 0) {
            int k = remaining < 3800 ? remaining : 3800;
            remaining -= k;
            while (--k >= 0) {
                s1 += pngBuffer[idx++] & 0xFF;
                s2 += s1;
            }
            s1 %= BASE;
            s2 %= BASE;
        }
        return ((long) s2 << 16) | s1;
    }
}
