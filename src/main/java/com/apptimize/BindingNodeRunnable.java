package com.apptimize;

class BindingNodeRunnable implements Runnable
  {
    final BindingNode    node;
    final BindingManager outer;

    BindingNodeRunnable(final BindingManager outer, final BindingNode node)
    {
      this.outer = outer;
      this.node = node;
    }

    @Override
    public void run()
    {
      node.update();
    }
  }
