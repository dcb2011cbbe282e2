/*
 * Tracks which download ids the user has checked and deletes them off the main thread.
 * toggleSelect and selectAll change selectedIds under the instance lock and republish the list
 * through selectedIdsLive; selectAll(true) iterates downloads, so setDownloads must have run
 * first. deleteSelected takes the same lock on a pool thread, asks DownloadManager2 to delete each
 * selected id, then posts 0 to selectedCount.
 */
package app.ui.download;

import cn.seltador.ease.storage.dao.DownloadAndVoice;

import app.state.DownloadManager2;
import app.util.ThreadPoolManager;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.ArrayList;
import java.util.List;

public class DownloadSelectionViewModel extends ViewModel {
    public ArrayList<Integer> selectedIds = new ArrayList<>();
    public final MutableLiveData<ArrayList<Integer>> selectedIdsLive = new MutableLiveData<>();
    public List<DownloadAndVoice> downloads;
    public MutableLiveData<Integer> selectedCount = new MutableLiveData<>();

    public MutableLiveData<Integer> getSelectedCount() {
        return selectedCount;
    }

    public MutableLiveData<ArrayList<Integer>> getSelectedIds() {
        return selectedIdsLive;
    }

    public synchronized void toggleSelect(int id) {
        if (selectedIds.contains(id)) {
            // The Integer cast picks remove(Object), so id 3 removes the value 3 rather than the
            // element at index 3.
            selectedIds.remove((Integer) id);
        } else {
            selectedIds.add((Integer) id);
        }
        selectedIdsLive.setValue(selectedIds);
    }

    public DownloadSelectionViewModel() {
        selectedIdsLive.setValue(selectedIds);
    }

    public synchronized void selectAll(boolean isSelectAll) {
        // A fresh list replaces the old one instead of being cleared, so the list last handed to
        // observers is not emptied in place.
        this.selectedIds = new ArrayList<>();
        if (isSelectAll) {
            for (DownloadAndVoice in : downloads) {
                selectedIds.add((Integer) in.download.id);
            }
        }
        selectedIdsLive.setValue(selectedIds);
    }

    public synchronized void setDownloads(List<DownloadAndVoice> downloads) {
        this.downloads = downloads;
    }

    public void deleteSelected() {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (DownloadSelectionViewModel.this) {
                    for (Integer id : DownloadSelectionViewModel.this.selectedIds) {
                        DownloadManager2.getInstance().deleteDownload(id);
                    }
                    DownloadSelectionViewModel.this.selectedCount.postValue(0);
                }
            }
        });
    }
}
