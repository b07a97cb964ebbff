/*
 * Pairs a service with a command id and a status. toString prints both in hex, so 255 and 0 give
 * CommandId: ff Stat:0.
 */
package com.sylano.services.avi;

public final class CommandResult {
	public CommService service;
	public int commandId;
    public int stat;
    
    public final String toString()
    {
    	return "CommandId: " +Integer.toHexString(commandId)+" Stat:"+Integer.toHexString(stat);
    }
}
