package cn.daltara.office.chat.education.doodle;

/**
 * 白板的一个事务（TransactionObserver回调的元素）；调用方未使用其成员
 */
public class Transaction {
}
