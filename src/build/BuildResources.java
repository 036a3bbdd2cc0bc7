/*
 * Reads text sources from a source folder and writes the binary resource files that root.txt
 * lists; with --jad it instead writes a JAD descriptor from a jar's manifest. main first loads
 * every sprite and tile-sheet definition into static tables. Then, for each root.txt line, it
 * calls build, which dispatches on a kind word to one writer. pak calls build again for its own
 * entries, so an entry can reuse an earlier body. Level turns one level text into a map body and a
 * script body, resolving names through spriteIds, templates and lang.txt. Every reader resolves
 * its file against the static src, so main must set src before any read.
 */
import java.awt.image.BufferedImage;
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.jar.*;
import javax.imageio.ImageIO;

/**
 * Builds the game's jar-root resources from the readable sources in src/main/assets
 * (formats: README of that folder and the comments at the head of each source file).
 *
 *   java src/build/BuildResources.java src/main/assets target/classes   writes the files root.txt names
 *   java src/build/BuildResources.java --jad target/NAME.jar             writes target/NAME.jad
 */
public class BuildResources {
    /**
     * Set only by main in build mode; lines, lang and Level all resolve their files against it.
     */
    static Path src;
    /**
     * Both source files fill this one map; a later sprite or sheet with the same name replaces the
     * earlier one.
     */
    static Map<String, Sprite> sprites = new LinkedHashMap<>();   // sprites.txt and tiles.txt, by name
    /**
     * Filled with add(index, name), so an index may not exceed the current size; a smaller index
     * shifts later names up by one.
     */
    static List<String> spriteIds = new ArrayList<>();            // SPRITE_* index -> name
    /**
     * Level resolves an object name with indexOf, so the first matching entry gives the template
     * number.
     */
    static List<String> templates = new ArrayList<>();            // MapEditor object template index -> sprite name
    /**
     * The duration becomes the delay of the tile's single animation step, which is the number
     * GameWorld.kind reads back as the tile's behaviour.
     */
    static Map<String, int[]> kinds = new HashMap<>();            // tile kind -> {duration, colour}

    public static void main(String[] args) throws Exception {
        // The jad path needs no sources, so it returns before src is set; with no arguments,
        // args[0] throws.
        if (args[0].equals("--jad")) { writeJad(Paths.get(args[1])); return; }
        src = Paths.get(args[0]);
        Path out = Paths.get(args[1]);
        Files.createDirectories(out);
        // Sprites and tiles must both be read before root.txt, because sprite, atlas and map
        // bodies look names up in the tables these calls fill.
        readSprites("sprites.txt");
        readSprites("tiles.txt");
        // Each line is NAME KIND ARGS...; f[0] is the output file, and build starts reading the
        // kind at index 1.
        for (String[] f : lines("root.txt"))
            Files.write(out.resolve(f[0]), build(f[0], f, 1, null));
    }

    // ---------------------------------------------------------------- files

    /** Body of file 'name' from the fields f[k..] = kind, arguments. */
    static byte[] build(String name, String[] f, int k, List<byte[]> pak) throws Exception {
        String kind = f[k];
        switch (kind) {
            // image W H RGB: a single rectangle, e.g. "image 8 8 ff0000" gives an 8x8 red PNG with
            // no edge, since both sides must exceed 4.
            case "image": return png(new int[][] {{i(f[k + 1]), i(f[k + 2]), hex(f[k + 3])}});
            case "font":  return font(i(f[k + 1]), i(f[k + 2]), i(f[k + 3]), i(f[k + 4]));
            // The sprite name is the output name without its extension, e.g. "stone.bin" reads
            // sprite "stone".
            case "sprite": return get(base(name)).sg();
            // Frames are laid left to right in list order, which is the same order sg writes the
            // cut positions in, so atlas and sprite bodies must come from the same Sprite.
            case "atlas": return png(get(base(name)).frames.toArray(new int[0][]));
            // Index into the bodies built so far in this pak, so it must name an earlier entry.
            case "same":  return pak.get(i(f[k + 1]));
            case "pak":   return pak(f[k + 1]);
            case "lang":  return lang(f[k + 1]);
            case "multi": return multi(f, k + 1);
            case "arrays": return arrays(f[k + 1]);
            // map and script each parse the level file again from scratch.
            case "map":   return new Level(f[k + 1]).map();
            case "script": return new Level(f[k + 1]).script();
            // Fixed body from a hex string; no arguments are read.
            case "midi":  return hexBytes("4d546864000000060000000100604d54726b0000000b00ff510307a12060ff2f00");
            case "wav":   return hexBytes("524946462c00000057415645666d74201000000001000100401f0000401f0000010008006461746108000000"
                                          + "8080808080808080");
        }
        // Any unlisted kind aborts the whole build.
        throw new IllegalArgumentException(name + ": unknown kind " + kind);
    }

    /** s16 count; count x {s32 hash(name), s32 offset, s32 length}; the bodies in order. */
    static byte[] pak(String list) throws Exception {
        List<String[]> entries = lines(list);
        List<byte[]> bodies = new ArrayList<>();
        for (String[] f : entries) {
            // Entry indices must run 0, 1, 2... in file order; a gap or a repeat throws.
            if (i(f[0]) != bodies.size()) throw new IllegalArgumentException(list + ": index " + f[0] + " out of order");
            // k = 2 because each entry line is INDEX NAME KIND ARGS; passing bodies lets a "same"
            // entry see the earlier ones.
            bodies.add(build(f[1], f, 2, bodies));
        }
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.writeShort(entries.size());
        // Offsets count from the start of the pak, past the 2-byte count and 12 bytes per entry:
        // three entries start the first body at 38.
        int offset = 2 + 12 * entries.size();
        for (int n = 0; n < entries.size(); n++) {
            // The entry's key is the String.hashCode of its name, not the name itself, so a reader
            // must look it up by the same hash.
            d.writeInt(entries.get(n)[1].hashCode());
            d.writeInt(offset);
            d.writeInt(bodies.get(n).length);
            offset += bodies.get(n).length;
        }
        for (byte[] body : bodies) d.write(body);
        return b.toByteArray();
    }

    /** Bitmap font metrics with no glyphs: FontMgr draws every character with the system font. */
    static byte[] font(int spacing, int maxWidth, int height, int baseOffset) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        // Each metric is stored in one byte.
        d.writeByte(spacing); d.writeByte(maxWidth); d.writeByte(height); d.writeByte(baseOffset);
        // A zero byte and an empty UTF string close the header.
        d.writeByte(0); d.writeUTF("");
        return b.toByteArray();
    }

    /** A row of one-colour rectangles {w, h, rgb}, each with a darker one-pixel edge. */
    static byte[] png(int[][] rects) throws IOException {
        // h starts at 1 and the width is clamped at 94, so an empty list still makes a 1x1 image.
        int w = 0, h = 1;
        for (int[] r : rects) { w += r[0]; h = Math.max(h, r[1]); }
        BufferedImage img = new BufferedImage(Math.max(w, 1), h, BufferedImage.TYPE_INT_ARGB);
        int x0 = 0;
        for (int[] r : rects) {
            // Halves each channel: 0x80C040 becomes 0x406020; the mask clears bits that cross into
            // the next channel, so 0x010101 shifts to 0x008080 and ends as 0.
            int edge = (r[2] >> 1) & 0x7f7f7f;
            for (int y = 0; y < r[1]; y++)
                for (int x = 0; x < r[0]; x++) {
                    // Only rectangles larger than 4 on both sides get an edge; smaller ones are
                    // solid.
                    boolean border = r[0] > 4 && r[1] > 4 && (x == 0 || y == 0 || x == r[0] - 1 || y == r[1] - 1);
                    // Alpha is forced opaque; pixels below a shorter rectangle keep the image's
                    // initial transparent value.
                    img.setRGB(x0 + x, y, 0xff000000 | (border ? edge : r[2]));
                }
            // Rectangles sit side by side along the top edge, in list order.
            x0 += r[0];
        }
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ImageIO.write(img, "png", b);
        return b.toByteArray();
    }

    /** s32 count; count x UTF. Lines "INDEX NAME text", with \n for a line break. */
    static byte[] lang(String file) throws IOException {
        List<String> texts = new ArrayList<>();
        for (String line : Files.readAllLines(src.resolve(file), StandardCharsets.UTF_8)) {
            // Only a leading '#' marks a comment here, so a '#' inside a text is kept, unlike in
            // lines().
            if (line.trim().isEmpty() || line.startsWith("#")) continue;
            // A limit of 3 keeps the spaces inside the text; a line with only INDEX NAME stores an
            // empty string.
            String[] f = line.split(" ", 3);
            if (i(f[0]) != texts.size()) throw new IllegalArgumentException(file + ": text " + f[0] + " out of order");
            // Turns the two characters backslash and n into a real line break.
            texts.add(f.length > 2 ? f[2].replace("\\n", "\n") : "");
        }
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.writeInt(texts.size());
        for (String t : texts) d.writeUTF(t);
        return b.toByteArray();
    }

    /** s32 n; n x UTF display name; n x UTF file name. Arguments "Name=file". */
    static byte[] multi(String[] f, int k) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        // One pair per argument after the kind.
        d.writeInt(f.length - k);
        // All display names come first, then all file names; "Level_One=a.bin" gives "Level One"
        // and "a.bin". An argument without '=' makes substring throw.
        for (int n = k; n < f.length; n++) d.writeUTF(f[n].substring(0, f[n].indexOf('=')).replace('_', ' '));
        for (int n = k; n < f.length; n++) d.writeUTF(f[n].substring(f[n].indexOf('=') + 1));
        return b.toByteArray();
    }

    /** The twelve arrays in DataManager order: u8 count, then s8 elements (s16 for INTERACTABLE_TILES). */
    static byte[] arrays(String file) throws IOException {
        // Fixed write order; the file may list names in any order.
        String[] order = {"N_TYPE_BYTES", "N_TYPE_INTS", "N_TYPE_INTS2", "N_TYPE_INTS3", "N_TYPE_BOOLEANS",
                "N_TYPE_OBJECTS", "N_TYPE_STRINGS2", "INTERACTABLE_TILES", "SCRIPT_STEP_LENGTHS",
                "SPRITES_ON_BOTTOM", "LEVEL_TIME_LIMIT", "UNIQUE_ITEM_TYPES"};
        Map<String, List<Integer>> values = new HashMap<>();
        for (String[] f : lines(file)) {
            List<Integer> v = new ArrayList<>();
            for (int n = 1; n < f.length; n++) {
                // "3..5" adds 3, 4 and 5; a plain "7" splits to one part, so start and end are
                // equal; a reversed range adds nothing.
                String[] range = f[n].split("\\.\\.");
                for (int x = i(range[0]); x <= i(range[range.length - 1]); x++) v.add(x);
            }
            // A repeated name replaces the earlier line's values.
            values.put(f[0], v);
        }
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        for (String name : order) {
            // A name missing from the file is written as count 0.
            List<Integer> v = values.getOrDefault(name, Collections.emptyList());
            // The count takes one byte and each element keeps only its low 8 bits, except
            // INTERACTABLE_TILES, which keeps 16.
            d.writeByte(v.size());
            for (int x : v) { if (name.equals("INTERACTABLE_TILES")) d.writeShort(x); else d.writeByte(x); }
        }
        return b.toByteArray();
    }

    static void writeJad(Path jar) throws IOException {
        Attributes a;
        // Only the main attributes of the jar's manifest are copied.
        try (JarFile j = new JarFile(jar.toFile())) { a = j.getManifest().getMainAttributes(); }
        StringBuilder s = new StringBuilder();
        for (String key : new String[] {"MIDlet-1", "MIDlet-Name", "MIDlet-Vendor", "MIDlet-Version",
                "MicroEdition-Configuration", "MicroEdition-Profile"})
            s.append(key).append(": ").append(a.getValue(key)).append('\n');
        // The URL is the bare file name, so the jad and the jar must be served from the same
        // place.
        s.append("MIDlet-Jar-URL: ").append(jar.getFileName()).append('\n');
        // Size in bytes of the jar as it is now, so this must run after the jar is final.
        s.append("MIDlet-Jar-Size: ").append(Files.size(jar)).append('\n');
        String name = jar.getFileName().toString();
        // Drops the last four characters, so "game.jar" becomes "game.jad" in the jar's folder.
        Files.write(jar.resolveSibling(name.substring(0, name.length() - 4) + ".jad"), s.toString().getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- sprites and tile sheets

    static class Sprite {
        String name;
        /**
         * Each frame is one rectangle of the atlas, in atlas order.
         */
        List<int[]> frames = new ArrayList<>();          // {w, h, rgb}
        /**
         * A layer lists images, each a frame index with a pixel offset.
         */
        List<List<int[]>> layers = new ArrayList<>();    // images {frame, dx, dy}
        /**
         * Parallel to layers: entry n is layer n's collision box.
         */
        List<int[]> boxes = new ArrayList<>();           // per layer {w, h}, or null
        /**
         * Used only for the layers sg generates when none are declared.
         */
        int[] box;                                       // box of the default layers
        /**
         * Minimum animation count; ids without an explicit entry get the default single step.
         */
        int anims;                                       // animations 0..anims-1: one step, layer 0, 100 ms
        /**
         * A TreeMap, so lastKey gives the highest explicit id; setTile also stores one entry per
         * tile here.
         */
        TreeMap<Integer, int[]> anim = new TreeMap<>();  // explicit animations: layer, delay, layer, delay...
        /**
         * Sheets place every frame at (-8, -16) instead of centring it.
         */
        boolean tiles;

        byte[] sg() throws IOException {
            // Without layer lines each frame gets its own layer; y = min(-h/2, 8-h), so h 32 gives
            // -24 (feet 8 below the anchor) and h 10 gives -5 (centred).
            if (layers.isEmpty())                        // one layer per frame, centred, feet at the tile's foot
                for (int n = 0; n < frames.size(); n++) {
                    int[] fr = frames.get(n);
                    layers.add(Collections.singletonList(tiles ? new int[] {n, -8, -16} : new int[] {n, -fr[0] / 2, Math.min(-fr[1] / 2, 8 - fr[1])}));
                    boxes.add(box);
                }
            // A sprite with neither layers nor frames still gets one empty layer.
            if (layers.isEmpty()) { layers.add(new ArrayList<>()); boxes.add(box); }
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(b);
            d.writeByte(1);                              // frames cut from the atlas <name>.png
            d.writeBoolean(true);                        // s16 offsets, boxes and anchors
            d.writeShort(frames.size());
            int atlasW = 0, atlasH = 0;
            // Total atlas size picks the field width: three 100-wide frames make 300, so every cut
            // field is written as a short instead of a byte.
            for (int[] fr : frames) { atlasW += fr[0]; atlasH = Math.max(atlasH, fr[1]); }
            // With no frames the whole cut block, including the sub-image byte, is left out.
            if (!frames.isEmpty()) {
                d.writeByte(0);                          // no sub-images
                int x = 0;
                for (int[] fr : frames) {
                    // Y is always 0 because png lays the atlas out as a single row.
                    if (atlasW < 256 && atlasH < 256) { d.writeByte(x); d.writeByte(0); d.writeByte(fr[0]); d.writeByte(fr[1]); }
                    else { d.writeShort(x); d.writeShort(0); d.writeShort(fr[0]); d.writeShort(fr[1]); }
                    x += fr[0];
                }
            }
            d.writeShort(frames.size());                 // final frames: each base frame, untransformed
            // Frame indices are written as bytes.
            for (int n = 0; n < frames.size(); n++) { d.writeByte(n); d.writeByte(0); }
            d.writeByte(layers.size());
            for (int n = 0; n < layers.size(); n++) {
                d.writeByte(layers.get(n).size());
                for (int[] im : layers.get(n)) { d.writeByte(im[0]); d.writeShort(im[1]); d.writeShort(im[2]); }
                int[] bx = boxes.get(n);
                d.writeBoolean(bx != null);
                // The box is centred on the anchor: offset -w/2, -h/2.
                if (bx != null) { d.writeShort(-bx[0] / 2); d.writeShort(-bx[1] / 2); d.writeShort(bx[0]); d.writeShort(bx[1]); }
            }
            d.writeByte(0);                              // no anchors
            // anims 3 with an explicit anim 5 gives 6 animations; with neither, 1.
            int count = Math.max(anims, anim.isEmpty() ? 1 : anim.lastKey() + 1);
            d.writeByte(count);
            for (int n = 0; n < count; n++) {
                // Missing ids get one step: layer 0 for 100 ms.
                int[] steps = anim.getOrDefault(n, new int[] {0, 100});
                d.writeByte(steps.length / 2);
                for (int s = 0; s < steps.length; s += 2) { d.writeByte(steps[s]); d.writeShort(steps[s + 1]); }
            }
            return b.toByteArray();
        }
    }

    /**
     * sprites.txt / tiles.txt. Lines: "id N NAME" (SPRITE_* index), "template N NAME",
     * "sprite NAME [W H RGB]", "frame W H RGB", "layer F:DX:DY ... [box W H]", "box W H", "anims N",
     * "anim N LAYER:DELAY ...", "kind NAME DURATION RGB", "sheet NAME COUNT DEFAULTKIND",
     * "tile ID[..ID] KIND ...".
     */
    static void readSprites(String file) throws IOException {
        // Current sprite or sheet; frame, box, anims, layer, anim and tile lines need an earlier
        // sprite or sheet line.
        Sprite s = null;
        for (String[] f : lines(file)) {
            switch (f[0]) {
                case "id": spriteIds.add(i(f[1]), f[2]); break;
                case "template": templates.add(i(f[1]), f[2]); break;
                case "kind": kinds.put(f[1], new int[] {i(f[2]), hex(f[3])}); break;
                case "sprite":
                    s = new Sprite(); s.name = f[1]; sprites.put(s.name, s);
                    // Optional first frame inline: "sprite NAME W H RGB".
                    if (f.length > 2) s.frames.add(new int[] {i(f[2]), i(f[3]), hex(f[4])});
                    break;
                case "frame": s.frames.add(new int[] {i(f[1]), i(f[2]), hex(f[3])}); break;
                case "box": s.box = new int[] {i(f[1]), i(f[2])}; break;
                case "anims": s.anims = i(f[1]); break;
                case "layer": {
                    List<int[]> images = new ArrayList<>();
                    int[] bx = null;
                    for (int n = 1; n < f.length; n++) {
                        // "box W H" ends the image list; any fields after it are ignored.
                        if (f[n].equals("box")) { bx = new int[] {i(f[n + 1]), i(f[n + 2])}; break; }
                        // Each image reads as frame:dx:dy, e.g. "2:-8:-16".
                        String[] p = f[n].split(":");
                        images.add(new int[] {i(p[0]), i(p[1]), i(p[2])});
                    }
                    s.layers.add(images); s.boxes.add(bx);
                    break;
                }
                case "anim": {
                    // "anim 1 0:100 1:100" stores {0, 100, 1, 100} under id 1, replacing any
                    // earlier anim 1, including one that setTile wrote.
                    int[] steps = new int[2 * (f.length - 2)];
                    for (int n = 2; n < f.length; n++) {
                        String[] p = f[n].split(":");
                        steps[2 * (n - 2)] = i(p[0]); steps[2 * (n - 2) + 1] = i(p[1]);
                    }
                    s.anim.put(i(f[1]), steps);
                    break;
                }
                case "sheet": {                          // every tile starts as DEFAULTKIND
                    s = new Sprite(); s.name = f[1]; s.tiles = true; sprites.put(s.name, s);
                    // Kinds must be declared before the sheet, or setTile throws.
                    for (int n = 0; n < i(f[2]); n++) setTile(s, n, f[3]);
                    break;
                }
                case "tile":
                    // Every field between "tile" and the last is an id or range, and the last is
                    // the kind: "tile 3..5 9 K" sets tiles 3, 4, 5 and 9; a later line overrides
                    // an earlier one.
                    for (int n = 1; n < f.length - 1; n++) {
                        String[] range = f[n].split("\\.\\.");
                        for (int t = i(range[0]); t <= i(range[range.length - 1]); t++) setTile(s, t, f[f.length - 1]);
                    }
                    break;
                default: throw new IllegalArgumentException(file + ": " + String.join(" ", f));
            }
        }
    }

    /** Tile t of sheet s plays, for the kind's duration, the frame of that kind's colour. */
    static void setTile(Sprite s, int t, String kind) {
        int[] k = kinds.get(kind);
        if (k == null) throw new IllegalArgumentException("unknown tile kind " + kind);
        int frame = -1;
        // Frames match by colour only; if several match, the last one wins.
        for (int n = 0; n < s.frames.size(); n++) if (s.frames.get(n)[2] == k[1]) frame = n;
        // A new colour appends a 16x16 frame, so the atlas grows with each kind the sheet uses.
        if (frame < 0) { frame = s.frames.size(); s.frames.add(new int[] {16, 16, k[1]}); }
        // The frame index is stored as the step's layer, which holds because a sheet has no layer
        // lines and sg makes layer n from frame n.
        s.anim.put(t, new int[] {frame, k[0]});
    }

    static Sprite get(String name) {
        Sprite s = sprites.get(name);
        if (s == null) throw new IllegalArgumentException("no sprite " + name);
        return s;
    }

    // ---------------------------------------------------------------- levels

    /**
     * levels/levelN.txt ('#' starts a comment line only, as it may stand in a map row): "ground forest|ice|volcano", "middle green|blue|red", "legend C TILE ...",
     * "map" + rows + "end", "object TEMPLATE ROW COL [ANIM]", "script ID [active] [owner=X]
     * [repeat] [flag=N] [links=A,B]" + steps + "end". A step is an event name with its arguments
     * in the order of EVENTS, as "name=value"; a value that is no number is hashed with
     * String.hashCode, except sprite= (a sprite name) and text= (a Text name or number).
     */
    static final String[][] EVENTS = {
        {"load_level", "level"},
        {"camera", "snap", "row", "target", "wait", "speed"},
        {"move", "settile", "actor", "level", "row", "col", "block", "hide"},
        {"pause", "ms"},
        {"spawn", "id", "sprite", "anim", "visible", "level", "row", "col"},
        {"remove", "id"},
        {"dialog", "text", "actor", "raise"},
        {"task", "cond", "area", "actor", "putback", "unused", "text", "force"},
        {"give", "a", "b"},
        {"take", "a", "b"},
        {"turn", "actor", "facing"},
        {"area", "op", "area", "row0", "col0", "row1", "col1"},
        {"fade"},
        {"quest", "a", "b"},
        {"caption", "a", "b"},
        {"text", "text"},
        {"petty", "zero", "actor"},
        {"stone_area", "op", "actor", "mode", "width", "height"},
        {"animation", "actor", "anim", "loop"},
    };
    /**
     * Filled from lang.txt on the first text= value and kept for the whole run.
     */
    static Map<String, Integer> textIds;

    static class Level {
        /**
         * Index in that list's order; an unknown name gives -1.
         */
        int ground, middle, rows, cols;
        short[] tiles;
        /**
         * Object positions are pixel centres of tiles.
         */
        List<int[]> objects = new ArrayList<>();                     // {template, x, y, anim}
        /**
         * Script records are written as they are parsed; the count is prepended only in script().
         */
        ByteArrayOutputStream scripts = new ByteArrayOutputStream();
        int scriptCount;

        Level(String file) throws IOException {
            Map<Character, Integer> legend = new HashMap<>();
            List<String> rowsText = new ArrayList<>();
            List<String> lines = Files.readAllLines(src.resolve(file), StandardCharsets.UTF_8);
            DataOutputStream d = new DataOutputStream(scripts);
            for (int n = 0; n < lines.size(); n++) {
                String line = lines.get(n).trim();
                // Only a leading '#' counts here, and map rows are read raw inside the map case,
                // so '#' can be a map character.
                if (line.isEmpty() || line.startsWith("#")) continue;
                String[] f = line.split("\\s+");
                switch (f[0]) {
                    case "ground": ground = Arrays.asList("ice", "forest", "volcano").indexOf(f[1]); break;
                    case "middle": middle = Arrays.asList("green", "blue", "red").indexOf(f[1]); break;
                    case "legend":
                        // Pairs of character and tile number; only the first character of a key
                        // counts, and an unpaired last field is ignored.
                        for (int k = 1; k + 1 < f.length; k += 2) legend.put(f[k].charAt(0), i(f[k + 1]));
                        break;
                    case "map":                                       // rows follow raw, up to "end"
                        while (!lines.get(++n).trim().equals("end")) rowsText.add(lines.get(n).trim());
                        break;
                    case "object": {
                        int t = templates.indexOf(f[1]);
                        // An all-digit field is a template index used directly, in place of the
                        // name lookup.
                        if (f[1].matches("\\d+")) t = i(f[1]);
                        if (t < 0) throw new IllegalArgumentException(file + ": no object template " + f[1]);
                        // Column goes to x and row to y: row 2, column 5 gives x 88, y 40.
                        objects.add(new int[] {t, i(f[3]) * 16 + 8, i(f[2]) * 16 + 8, f.length > 4 ? i(f[4]) : 0});
                        break;
                    }
                    case "script": {
                        int owner = -1, flag = 0;
                        boolean active = false, repeat = false;
                        List<Integer> links = new ArrayList<>();
                        for (int k = 2; k < f.length; k++) {
                            if (f[k].equals("active")) active = true;
                            else if (f[k].equals("repeat")) repeat = true;
                            else if (f[k].startsWith("owner=")) owner = value("actor", f[k].substring(6));
                            else if (f[k].startsWith("flag=")) flag = i(f[k].substring(5));
                            else if (f[k].startsWith("links=")) for (String l : f[k].substring(6).split(",")) links.add(i(l));
                            else throw new IllegalArgumentException(file + ": " + line);
                        }
                        List<String[]> steps = new ArrayList<>();
                        while (true) {
                            String s = lines.get(++n).trim();
                            if (s.equals("end")) break;
                            // Blank and '#' lines inside a script are skipped.
                            if (!s.isEmpty() && !s.startsWith("#")) steps.add(s.split("\\s+"));
                        }
                        // Same field order as GameWorld.loadScripts reads: short id, active, int
                        // owner, repeat, byte flag, byte link count, short links, byte step count.
                        d.writeShort(i(f[1])); d.writeBoolean(active); d.writeInt(owner); d.writeBoolean(repeat);
                        d.writeByte(flag); d.writeByte(links.size());
                        for (int l : links) d.writeShort(l);
                        d.writeByte(steps.size());
                        for (String[] st : steps) step(d, st, file);
                        scriptCount++;
                        break;
                    }
                    default: throw new IllegalArgumentException(file + ": " + line);
                }
            }
            rows = rowsText.size();
            // The first row sets the width; a shorter later row throws below, and extra characters
            // in a longer row are ignored.
            cols = rowsText.isEmpty() ? 0 : rowsText.get(0).length();
            tiles = new short[rows * cols];
            for (int r = 0; r < rows; r++)
                for (int c = 0; c < cols; c++) {
                    Integer t = c < rowsText.get(r).length() ? legend.get(rowsText.get(r).charAt(c)) : null;
                    if (t == null) throw new IllegalArgumentException(file + ": map row " + r + " col " + c + " has no legend");
                    tiles[r * cols + c] = (short) (int) t;
                }
        }

        void step(DataOutputStream d, String[] st, String file) throws IOException {
            int type = -1;
            for (int e = 0; e < EVENTS.length; e++) if (EVENTS[e][0].equals(st[0])) type = e;
            // The number of arguments must match exactly: pause takes one, ms=.
            if (type < 0 || st.length != EVENTS[type].length) throw new IllegalArgumentException(file + ": " + String.join(" ", st));
            d.writeByte(type);
            for (int k = 1; k < st.length; k++) {
                String[] kv = st[k].split("=", 2);
                // Arguments must appear in the EVENTS order with the exact key names.
                if (kv.length != 2 || !kv[0].equals(EVENTS[type][k]))
                    throw new IllegalArgumentException(file + ": " + st[0] + " wants " + EVENTS[type][k] + "= at " + st[k]);
                // Every argument is an int; GameWorld reads SCRIPT_STEP_LENGTHS[type] ints per
                // step, so that array must agree with EVENTS.
                d.writeInt(value(kv[0], kv[1]));
            }
        }

        static int value(String key, String v) throws IOException {
            // A number, negative included, is taken as is for any key, so sprite=3 is sprite id 3.
            if (v.matches("-?\\d+")) return Integer.parseInt(v);
            if (key.equals("sprite")) {
                int id = spriteIds.indexOf(v);
                if (id < 0) throw new IllegalArgumentException("no sprite id " + v);
                return id;
            }
            if (key.equals("text")) {
                if (textIds == null) {                             // the Text.java names in lang.txt
                    textIds = new HashMap<>();
                    for (String line : Files.readAllLines(src.resolve("lang.txt"), StandardCharsets.UTF_8))
                        if (line.matches("\\d+ [A-Z0-9_]+.*")) textIds.put(line.split(" ")[1], i(line.split(" ")[0]));
                }
                Integer id = textIds.get(v);
                if (id == null) throw new IllegalArgumentException("no text " + v);
                return id;
            }
            // Other names become their hash, e.g. "player" gives "player".hashCode(), the id
            // GameWorld.actor checks for.
            return v.hashCode();
        }

        byte[] map() throws IOException {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(b);
            // Layout as GameWorld.loadLevel reads it: four header bytes, then one short per tile,
            // an object count, and per object short template, x, y and a byte animation.
            d.writeByte(ground); d.writeByte(middle); d.writeByte(rows); d.writeByte(cols);
            for (short t : tiles) d.writeShort(t);
            d.writeShort(objects.size());
            for (int[] o : objects) { d.writeShort(o[0]); d.writeShort(o[1]); d.writeShort(o[2]); d.writeByte(o[3]); }
            d.writeByte(1); d.writeByte(0); d.writeByte(0);     // tag block, no tags
            return b.toByteArray();
        }

        byte[] script() {
            byte[] body = scripts.toByteArray();
            byte[] all = new byte[body.length + 1];
            // The count is known only once every script is parsed, so it is placed in front of the
            // collected bodies.
            all[0] = (byte) scriptCount;
            System.arraycopy(body, 0, all, 1, body.length);
            return all;
        }
    }

    // ---------------------------------------------------------------- helpers

    /** Non-empty lines without '#' comments, split at blanks. */
    static List<String[]> lines(String file) throws IOException {
        List<String[]> out = new ArrayList<>();
        for (String line : Files.readAllLines(src.resolve(file), StandardCharsets.UTF_8)) {
            // Cuts from the first '#' anywhere in the line.
            line = line.replaceAll("#.*", "").trim();
            if (!line.isEmpty()) out.add(line.split("\\s+"));
        }
        return out;
    }

    /**
     * Everything before the last dot; a name without a dot throws.
     */
    static String base(String name) { return name.substring(0, name.lastIndexOf('.')); }
    static int i(String s) { return Integer.parseInt(s); }
    static int hex(String s) { return Integer.parseInt(s, 16); }

    static byte[] hexBytes(String s) {
        byte[] b = new byte[s.length() / 2];
        // Two hex digits per byte; an odd last character is ignored.
        for (int n = 0; n < b.length; n++) b[n] = (byte) Integer.parseInt(s.substring(2 * n, 2 * n + 2), 16);
        return b;
    }
}
