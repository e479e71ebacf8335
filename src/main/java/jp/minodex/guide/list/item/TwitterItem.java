package jp.minodex.guide.list.item;

import jp.minodex.core.json.twitter.Account;

/**
 * Holds one account for a row of the Twitter account list.
 */
public class TwitterItem {
    /**
     * Null until setAccount is called.
     */
    private Account account;

    public Account getAccount() {
        return account;
    }

    public void setAccount(Account account) {
        this.account = account;
    }
}
