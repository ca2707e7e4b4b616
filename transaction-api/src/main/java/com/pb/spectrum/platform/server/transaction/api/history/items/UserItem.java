/*
 * Wraps one user name in a serializable value whose only field carries @Id under the NodeEntity
 * UserItem; toString gives, for example, UserItem{ user='admin'}, the form the history test looks
 * for.
 */
package com.pb.spectrum.platform.server.transaction.api.history.items;

import com.pb.spectrum.api.persistence.Id;
import com.pb.spectrum.api.persistence.NodeEntity;

import java.io.Serializable;

/**
 * Item holding the user name of an execution.
 */
@NodeEntity(name = "UserItem")
public class UserItem implements Serializable {

    @Id private String user;

    public UserItem() {
    }

    public UserItem(final String user) {
        this.user = user;
    }

    public String getUser() {
        return user;
    }

    public String toString() {
        return "UserItem{ user='" + user + '\'' + '}';
    }

}
