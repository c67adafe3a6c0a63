// Stand-in for the Evernote sign-in (a sign-in service, not rebuilt).
package com.cyveren.social.evernote;

import java.io.Serializable;

public interface EvernoteRequestListener extends Serializable {
    void completed();

    void failed();
}
