package cn.daltara.office.chat.education.doodle;

import java.util.List;

/**
 * The second overload also carries the account the transactions belong to.
 */
public interface TransactionObserver {
    /**
     * 收到一组事务
     * @param transactions
     */
    void onTransaction(List<Transaction> transactions);

    /**
     * 收到指定账号的一组事务
     * @param account
     * @param transactions
     */
    void onTransaction(String account, List<Transaction> transactions);
}
