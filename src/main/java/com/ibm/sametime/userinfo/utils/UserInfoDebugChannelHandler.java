/*
 * Serves the user info service's debug channel: sendFlags reports the single debug-level flag with
 * the logger's current level, and receiveFlags reads a flag name and level from a request, sets
 * the logger level when the name matches, and answers with success or failure.
 */
package com.ibm.sametime.userinfo.utils;

import com.ibm.sametime.stjavautils.debugchannel.DebugChannelHandler;
import com.ibm.sametime.stjavautils.stlogger.STLogger;
import com.lotus.sametime.community.Channel;
import com.lotus.sametime.core.util.NdrInputStream;
import com.lotus.sametime.core.util.NdrOutputStream;

import java.io.IOException;

public class UserInfoDebugChannelHandler extends DebugChannelHandler {

    private static STLogger s_logger = STLogger.getNewInstance(UserInfoDebugChannelHandler.class);
    
    public UserInfoDebugChannelHandler(Channel theChannel) {
        super(theChannel);
    }

    protected void sendFlags(Channel theChannel) {
        NdrOutputStream outStream = new NdrOutputStream();
        
        try {
            // The count written first tells the reader how many flag records follow, each being
            // plugin name, flag name and level.
            outStream.writeInt(1); // one flag
            // the name of the plugin
            outStream.writeUTF("");
            // the name of the flag
            outStream.writeUTF(UserInfoConstants.USERINFO_DEBUG_LEVEL);
            // the level of the flag
            outStream.writeShort(convertLogLevel(STLogger.getLogLevel()));
        }
        catch (IOException e) {
            s_logger.severe("sendFlags", "exception: ", e);
        }
        byte[] msg = outStream.toByteArray();
        sendFlagsResponse(theChannel, msg);
    }
    
    protected void receiveFlags(byte[] theMsg, Channel theChannel) {
        try {
            NdrInputStream dis = new NdrInputStream(theMsg);
            String name = dis.readUTF();
            // Only the debug-level flag is accepted; for any other name the level short is never
            // read and a failure reply is sent.
            if (name.equals(UserInfoConstants.USERINFO_DEBUG_LEVEL)) {
                // get the value
                String level = Short.toString(dis.readShort());
                STLogger.setLogLevel(converLogLevel(level));
                sendSetDebugFlagSuccess(theChannel);
            }
            else {
                sendSetDebugFlagFailure(theChannel);
                s_logger.severe("reacieveFlags",
                                "unknown debug flag");
            }
        }
        catch (IOException e) {
            // A read error also answers with failure, so a malformed message still gets a reply.
            sendSetDebugFlagFailure(theChannel);
            s_logger.severe("reacieveFlags",
                    "exception: ", e);
        }
    }

}
