/*
 * Declares storage of VoiceContent rows: plain insert, insert-or-update, delete, update, and reads
 * of all rows, rows with the given ids, or one row by id.
 */
package cn.seltador.ease.storage.dao;

import cn.seltador.ease.domain.model.VoiceContent;
import java.util.List;

public interface VoiceContentDao {
    void insertAll(VoiceContent... content);

    void insertOrUpdateAll(VoiceContent... content);

    void delete(VoiceContent content);

    void update(VoiceContent content);

    List<VoiceContent> getAll();

    List<VoiceContent> findByIds(Long[] ids);

    VoiceContent findById(long id);
}
