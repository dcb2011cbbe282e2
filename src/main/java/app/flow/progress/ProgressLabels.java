/*
 * Returns a progress's own label, unchanged, as its alias.
 */
package app.flow.progress;

import cn.seltador.ease.storage.dao.Flow;

public final class ProgressLabels {
  public static String getProgressLabelAlias(Flow.Progress progress) {
    return progress.getProgressLabel();
  }
}
