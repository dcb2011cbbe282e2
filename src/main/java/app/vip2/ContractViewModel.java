package app.vip2;

import app.core.VipStateViewModel;
import app.network.ApiClient;
import app.state.UserSession;

import cn.seltador.ease.domain.model.Contract;
import cn.seltador.ease.domain.model.Response;

import androidx.lifecycle.MutableLiveData;

import java.util.Optional;

import io.reactivex.internal.functions.Functions;

/**
 * Loads the contract when created and again whenever the VIP state changes.
 */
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
        // Without a profile, the contract is cleared and no request is made; the loading flag is
        // left as it is.
        if (!UserSession.getInstance().hasProfile()) {
            contract.m(null);
            return;
        }

        loading.m(true);
        ApiClient.getInstance(1)
                .fetchContract()
                .g(this::onLoadFinished)
                .y(this::onContractLoaded, a.a());
    }

    private void onLoadFinished() throws Exception {
        loading.j(false);
    }

    private void onContractLoaded(Response response) throws Exception {
        // A failed response keeps the previously loaded contract.
        if (response.isSuccess()) {
            contract.m((Contract) response.data);
        }
    }

    public void sign() {
        // Does nothing when no contract is loaded.
        Optional.ofNullable(contract.d())
                .ifPresent(this::signContract);
    }

    private void signContract(Contract contract) {
        loading.m(true);
        ApiClient.getInstance(1)
                .checkStatus(contract.id)
                .g(this::onSignFinished)
                .y(this::onSignResponse, a.a());
    }

    private void onSignFinished() throws Exception {
        loading.j(false);
    }

    private void onSignResponse(Response response) throws Exception {
        // A successful sign clears the contract, so it is no longer offered for signing.
        if (response.isSuccess()) {
            contract.m(null);
        }
    }

}
