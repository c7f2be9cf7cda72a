// Stand-in for the simplegroup library's channel listener: receives what peers publish on a Channel.
package com.ellebex.simplegroup;

import java.io.Serializable;

public interface ChannelListener {

    void messageReceived(Serializable message);
}
