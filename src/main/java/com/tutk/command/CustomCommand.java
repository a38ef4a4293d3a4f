/*
 * Empty subclass of AVIOCTRLDEFs that adds no members of its own.
 */
package com.tutk.command;

import com.tutk.IOTC.AVIOCTRLDEFs;

public class CustomCommand extends AVIOCTRLDEFs {

}
