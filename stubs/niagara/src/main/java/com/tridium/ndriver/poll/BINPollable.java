// Stand-in for the Niagara framework: something a poll scheduler polls.
package com.tridium.ndriver.poll;

import javax.baja.driver.util.BPollFrequency;
import javax.baja.sys.BInterface;

public interface BINPollable
  extends BInterface
{
  void doPoll();

  BPollFrequency getPollFrequency();
}
