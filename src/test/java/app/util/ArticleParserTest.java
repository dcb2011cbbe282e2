package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.List;

import cn.seltador.ease.domain.model.ArticleContent;

/** How an article's body is cut into text and the media it links, which the article page lists in order. */
public class ArticleParserTest {

    @Test
    public void bodyIsCutAroundItsMediaInOrderAndABadMediaIdIsLeftOut() {
        List<Object> parts = ArticleParser.splitByMedia(
                "<p>one</p><media type=\"A\">201</media><media type=\"V\">x</media><p>two</p><media type=\"V\">101</media>");
        assertEquals(5, parts.size());
        assertTrue(((String) parts.get(0)).contains("<p>one</p>"));
        ArticleContent.ArticleMedia album = (ArticleContent.ArticleMedia) parts.get(1);
        assertEquals("A", album.type);
        assertEquals(201, album.targetId);
        // The media with no number is left out; the text after it stays.
        assertTrue(((String) parts.get(2)).contains("<p>two</p>"));
        assertEquals(101, ((ArticleContent.ArticleMedia) parts.get(3)).targetId);
        // The body always ends with its text after the last media, here empty.
        assertEquals("", parts.get(4));
        assertEquals(List.of("<p>only text</p>"), ArticleParser.splitByMedia("<p>only text</p>"));
    }
}
