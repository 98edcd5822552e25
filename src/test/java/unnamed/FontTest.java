package unnamed;

import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.*;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FontTest {
    @BeforeClass
    public static void start() throws Exception {
        Host.startBrowser(Host.startServer());
    }

    /** A larger level keeps its three sizes only; a Cyrillic page brings pack 1, the menu drops it. */
    @Test
    public void a_sizeLevelsAndLanguagePack() throws Exception {
        Screen first = Host.nextPage(null);
        Host.ui(() -> THJava.display.menuAction(13));
        Host.nextPage(first);
        THJava.open("cyrillic", 0);
        String[] names = RecordStore.listRecordStores();
        Arrays.sort(names);
        assertEquals("[FontData11, FontData14, FontData18, FontDatalpk111, FontDatalpk114, FontDatalpk118, menuadv]", Arrays.asList(names).toString());
        String text = "Съешь же ещё";
        int width = Screen.getFont(0, false).stringWidth(text);
        Host.ui(() -> THJava.display.menuAction(20));
        assertFalse(BitmapFont.allPartsStored(1, 3));
        assertEquals(1, FontStore.fontCount);
        assertTrue(width != Screen.getFont(0, false).stringWidth(text));
    }

    /** Slots; UTF-8 decoding, the pair table, bold and slant widths. */
    @Test
    public void b_rules() throws Exception {
        assertEquals(8 + 10 + 12 + 24, FontStore.slot(0, 0) + FontStore.slot(0, 1) + FontStore.slot(0, 2) + FontStore.slot(4, 5));
        byte[] f = new byte[540];
        f[8] = 6; // ascent 6, descent -2
        f[9] = -2;
        f[13] = 1; // one pair: U+2022 at 535, advance 7; codes 0..255 at 530, advance 3
        for (int i = 14; i < 526; i += 2) {
            f[i] = 2;
            f[i + 1] = 18;
        }
        byte[] pair = { 0x20, 0x22, 2, 23 };
        System.arraycopy(pair, 0, f, 526, 4);
        f[532] = 3;
        f[537] = 7;
        RecordStore rs = RecordStore.openRecordStore("FontData77", true);
        rs.addRecord(f, 0, f.length);
        rs.closeRecordStore();
        BitmapFont font = new BitmapFont(77, 0, 0);
        assertEquals(3 + 7 + 3 + 3, font.utf8Width(BitmapFont.toUtf8("a\u2022\u00e9\u2023")));
        font.setStyleFlags(1);
        assertEquals(3 + 3 + 3, font.stringWidth("a "));
        font.setStyleFlags(2);
        assertEquals(3 + 2, font.utf8Width(BitmapFont.toUtf8("a")));
        BitmapFont.retainFont(); // a pack slot with no pack stored: its characters fall back
        assertEquals(3, new BitmapFont(77, 0, 0).utf8Width(BitmapFont.toUtf8("\u2023")));
    }
}
