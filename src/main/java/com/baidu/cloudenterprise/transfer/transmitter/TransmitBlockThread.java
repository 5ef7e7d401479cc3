/*
 * Thread that hands one block to its BlockTransmitter's transmit method, so each block can be
 * transferred on its own thread.
 */
package com.baidu.cloudenterprise.transfer.transmitter;

public class TransmitBlockThread extends Thread 
{
	final BlockTransmitter owner;
	
      public TransmitBlockThread(BlockTransmitter blockTransmitter, final TransmitBlock block)
      {
    	  super();
    	  owner = blockTransmitter;
    	  this.block = block;
          return;
      }

      public void run()
      {
          owner.transmit(block);
      }

      private final TransmitBlock block;
}
