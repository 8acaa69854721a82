// Stand-in for the chatkit library (not served by any registry here): who wrote a message.
package com.stfalcon.chatkit.commons.models;

public interface IUser {
    String getId();

    String getName();
}
