/*
 * Visitor that adds the parameter of every condition it visits to the builder; the owner argument
 * is accepted but not stored.
 */
package com.apptimize;

class SdkParametersCollector extends AcceptAllVisitor
{
    private final SdkParametersBuilder builder;

    SdkParametersCollector(final SdkParametersManager owner, SdkParametersBuilder builder)
    {
        super();
        this.builder = builder;
    }

    @Override
    public boolean accept(final Condition condition)
    {
        builder.add(condition.getParameter());
        return true;
    }
}
