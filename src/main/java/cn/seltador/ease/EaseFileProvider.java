/*
 * FileProvider subclass adding no behaviour, usable as its own provider class.
 */
package cn.seltador.ease;

import androidx.core.content.FileProvider;

public class EaseFileProvider extends FileProvider {
}
