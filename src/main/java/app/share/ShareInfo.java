/*
 * Serializable source of share text, cover image URL and link; the boolean picks between a short
 * and a full title or description.
 */
package app.share;

import java.io.Serializable;

public interface ShareInfo extends Serializable {
  String getShareTitle(boolean shortTitle);

  String getShareDescription(boolean shortDescription);

  String getShareCoverUrl();

  String getShareUrl();
}
