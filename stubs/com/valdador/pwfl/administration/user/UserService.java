// Stand-in for the platform that loads this plug-in: its user administration, kept in memory. It
// starts with the group "Users" and the user "admin".
package com.valdador.pwfl.administration.user;

import com.valdador.pwfl.administration.user.exception.GroupNotFoundException;
import com.valdador.pwfl.administration.user.exception.UserAlreadyExistException;
import com.valdador.pwfl.administration.user.exception.UserNotFoundException;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.springframework.stereotype.Service;

@Service
public class UserService {

    private final Set<String> groups = Set.of("Users");
    private final Map<String, User> users = new ConcurrentHashMap<>();
    private final AtomicLong nextObjectId = new AtomicLong(1);

    public UserService() {
        User admin = new User("admin", UUID.randomUUID().toString());
        admin.setObjectId(nextObjectId.getAndIncrement());
        admin.setActive(true);
        users.put(admin.getUserName(), admin);
    }

    public User getUser(Long objectId) {
        return users.values().stream().filter(user -> user.getObjectId().equals(objectId)).findFirst().orElse(null);
    }

    public User getUser(String userName) {
        return users.get(userName);
    }

    public synchronized void createUser(User user, String groupName) throws UserAlreadyExistException, GroupNotFoundException {
        if (users.containsKey(user.getUserName())) {
            throw new UserAlreadyExistException(user.getUserName());
        }
        if (!groups.contains(groupName)) {
            throw new GroupNotFoundException(groupName);
        }
        user.setObjectId(nextObjectId.getAndIncrement());
        users.put(user.getUserName(), user);
    }

    public void updateUser(User user) {
        if (users.replace(user.getUserName(), user) == null) {
            throw new UserNotFoundException(user.getUserName());
        }
    }

    public void deleteUser(String userName) {
        if (users.remove(userName) == null) {
            throw new UserNotFoundException(userName);
        }
    }

    /**
     * Marks the user inactive. The target user must exist; the stand-in keeps nothing a user owns,
     * so there is nothing to hand over to it.
     */
    public void deactivateUser(String userName, String targetUserName, boolean handOver) {
        User user = users.get(userName);
        if (user == null || !users.containsKey(targetUserName)) {
            throw new UserNotFoundException(user == null ? userName : targetUserName);
        }
        user.setActive(false);
    }

}
