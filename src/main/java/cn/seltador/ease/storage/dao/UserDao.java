/*
 * Declares storage of User rows: insert, delete, update, read all of them or those with the given
 * ids, and find one by first and last name.
 */
package cn.seltador.ease.storage.dao;

import java.util.List;

public interface UserDao {
    void insertAll(User... users);

    void delete(User user);

    void updateUser(User users);

    List<User> getAll();

    List<User> loadAllByIds(int[] userIds);

    User findByName(String first, String last);
}
