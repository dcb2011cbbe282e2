package cn.seltador.ease.bean;

/**
 * An order that the server has prepared for payment: which card it buys and through which
 * channel it is paid (0 WeChat, 1 Alipay, as in VipViewModel.buyWithPayType).
 */
public class PrePayBean {

    public long cardId;

    public int channelId;

    public PrePayBean(long cardId, int channelId) {
        this.cardId = cardId;
        this.channelId = channelId;
    }
}
