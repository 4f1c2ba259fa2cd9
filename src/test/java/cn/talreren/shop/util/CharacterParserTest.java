/*
 * Checks CharacterParser's side-bar letter: a leading space is skipped, Latin letters are
 * upper-cased, and a leading digit, an empty string or null gives '#'. getSpelling gives
 * upper-case syllables separated by a space.
 */
package cn.talreren.shop.util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/**
 * The contacts side bar's letter of a name (job J28).
 */
@RunWith(RobolectricTestRunner.class)
public class CharacterParserTest {

    @Test
    public void aNameFilesUnderTheLetterOfItsSpellingElseHash() {
        assertEquals("Z", CharacterParser.getFirstLetter("张三"));
        assertEquals("L", CharacterParser.getFirstLetter(" 李四"));
        assertEquals("T", CharacterParser.getFirstLetter("tom"));
        assertEquals("#", CharacterParser.getFirstLetter("8号"));
        assertEquals("#", CharacterParser.getFirstLetter(""));
        assertEquals("#", CharacterParser.getFirstLetter(null));
        assertEquals("ZHANG SAN", CharacterParser.getSpelling("张三"));
    }
}
