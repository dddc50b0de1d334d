/*
 * Runnable that evaluates its BindingNode when run; the HookListener is kept alongside but run
 * does not use it.
 */
package com.apptimize;

class BindingNodeRunnable implements Runnable
  {
    final BindingNode    node;
    final HookListener   outer;

    BindingNodeRunnable(final HookListener outer, final BindingNode node)
    {
      this.outer = outer;
      this.node = node;
    }

    @Override
    public void run()
    {
      node.evaluate();
    }
  }
