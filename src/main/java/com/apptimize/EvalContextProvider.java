/*
 * HostProvider whose get hands each call to the controller's createBatchContext, keeping no state
 * of its own.
 */
package com.apptimize;

public class EvalContextProvider implements HostProvider
{
  final ExperimentController controller;

  public EvalContextProvider(ExperimentController controller)
  {
    this.controller = controller;
  }

  @Override
  public EvalContext get()
  {
    return controller.createBatchContext();
  }

}
