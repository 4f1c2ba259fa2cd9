// Stand-in for the RongCloud IM SDK (not served by any registry): marks a message content class with its type name and storage flags.
package io.rong.imlib;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MessageTag {
    /** Stored in the history. */
    int ISPERSISTED = 1;
    /** Counted as unread for the receiver. */
    int ISCOUNTED = 2;

    /** The type name every client decodes this content by. */
    String value();

    int flag();
}
