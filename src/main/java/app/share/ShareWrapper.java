/*
 * Wraps a ShareInfo and forwards title, description and cover to it. The link is replaced with the
 * h5Url of a Share object.
 */
package app.share;

import cn.seltador.ease.domain.model.Share;

public class ShareWrapper implements ShareInfo {

  public ShareInfo shareInfo;
  public String shareUrl;

  /**
   * h5Url is read once here, so later changes to the Share object do not reach the wrapper.
   */
  public static ShareWrapper wrap(ShareInfo shareInfo, Share share) {
    ShareWrapper wrapper = new ShareWrapper();
    wrapper.shareUrl = share.h5Url;
    wrapper.shareInfo = shareInfo;

    return wrapper;
  }

  @Override
  public String getShareTitle(boolean shortTitle) {
    return shareInfo.getShareTitle(shortTitle);
  }

  @Override
  public String getShareDescription(boolean shortDescription) {
    return shareInfo.getShareDescription(shortDescription);
  }

  @Override
  public String getShareCoverUrl() {
    return shareInfo.getShareCoverUrl();
  }

  @Override
  public String getShareUrl() {
    return shareUrl;
  }
}
