/*
 * Loads the user's contract when a profile exists, reloads it whenever VIP state changes, and lets
 * the UI submit it through sign. Both requests set loading to true before starting and to false in
 * doFinally, so loading is cleared after success and error alike.
 */
package app.vip2;

import app.core.VipStateViewModel;
import app.network.ApiClient;
import app.state.UserSession;

import cn.seltador.ease.domain.model.Contract;
import cn.seltador.ease.domain.model.Response;

import androidx.lifecycle.MutableLiveData;

import java.util.Optional;

import io.reactivex.internal.functions.Functions;

public class ContractViewModel extends VipStateViewModel {

    public MutableLiveData<Contract> contract = new MutableLiveData<>();
    public MutableLiveData<Boolean> loading = new MutableLiveData<>();

    public ContractViewModel() {
        loadContract();
    }

    public MutableLiveData<Contract> getContract() {
        return contract;
    }

    public MutableLiveData<Boolean> getLoading() {
        return loading;
    }

    @Override
    public void onVipStateChanged() {
        super.onVipStateChanged();
        loadContract();
    }

    public void loadContract() {
        // Without a profile no request is made, contract is cleared and loading is left untouched.
        if (!UserSession.getInstance().hasProfile()) {
            contract.setValue(null);
            return;
        }

        loading.setValue(true);
        ApiClient.getInstance(1)
                .fetchContract()
                .doFinally(this::onLoadFinished)
                .subscribe(this::onContractLoaded, Functions.emptyConsumer());
    }

    private void onLoadFinished() throws Exception {
        // postValue accepts calls from any thread, which doFinally does not guarantee to be the
        // main one.
        loading.postValue(false);
    }

    private void onContractLoaded(Response response) throws Exception {
        // An unsuccessful response keeps the previous contract; errors are swallowed by the empty
        // consumer.
        if (response.isSuccess()) {
            contract.setValue((Contract) response.data);
        }
    }

    public void sign() {
        // Does nothing when no contract is loaded.
        Optional.ofNullable(contract.getValue())
                .ifPresent(this::signContract);
    }

    private void signContract(Contract contract) {
        loading.setValue(true);
        ApiClient.getInstance(1)
                .checkStatus(contract.id)
                .doFinally(this::onSignFinished)
                .subscribe(this::onSignResponse, Functions.emptyConsumer());
    }

    private void onSignFinished() throws Exception {
        loading.postValue(false);
    }

    private void onSignResponse(Response response) throws Exception {
        // Success clears contract, so observers see no pending contract.
        if (response.isSuccess()) {
            contract.setValue(null);
        }
    }

}
