/*
 * Splits article HTML into an ordered list of HTML strings and ArticleContent.ArticleMedia
 * objects. Text around each <media> tag becomes a string, and the tag itself becomes a media
 * holding its type attribute and its numeric text as targetId. A cursor walks the serialised body,
 * finding each tag's start with indexOf and jumping past its outerHtml length. For "a<media
 * type="x">5</media>b" the result is "a", a media of type x with id 5, then "b".
 */
package app.util;

import android.text.TextUtils;

import cn.seltador.ease.domain.model.ArticleContent;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class ArticleParser {
    public static List<Object> splitByMedia(String content) {
        Document doc = Jsoup.parse(content);

        String html = doc.body().html();

        List<Object> parts = new ArrayList<>();

        ArrayList<Element> medias = doc.getElementsByTag("media");

        int cursorIndex = 0;
        int i = 0;
        for (Element media : medias) {
            System.out.println(i++);
            System.out.println(media.toString());
            int currentIndex = html.indexOf("<media", cursorIndex);
            System.out.println("index: " + currentIndex);
            String segment = html.substring(cursorIndex, currentIndex);
            // Advancing by outerHtml length relies on the serialised body containing the element
            // exactly as outerHtml renders it.
            cursorIndex = currentIndex + media.outerHtml().length();

            if (!TextUtils.isEmpty(segment)) {
                parts.add(segment);
            }

            ArticleContent.ArticleMedia parsedMedia = new ArticleContent.ArticleMedia();
            parsedMedia.type = media.attr("type");
            long targetId = 0;
            try {
                targetId = Long.parseLong(media.text());
            } catch (NumberFormatException e) {
                // Non-numeric media text drops that media, but the segment before it has already
                // been added.
                continue;
            }
            parsedMedia.targetId = targetId;

            parts.add(parsedMedia);
        }

        String lastSegment = html.substring(cursorIndex);
        // The tail is added even when it is empty, unlike the middle segments.
        parts.add(lastSegment);
        return parts;
    }
}
