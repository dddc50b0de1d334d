package com.apptimize;

class SdkParametersCollector extends AcceptAllVisitor
{
    private final SdkParametersBuilder newSdkParametersBuilder;

    SdkParametersCollector(final SdkParametersManager owner, SdkParametersBuilder newSdkParametersBuilder)
    {
        super();
        this.newSdkParametersBuilder = newSdkParametersBuilder;
    }

    @Override
    public boolean accept(final Condition binding)
    {
        newSdkParametersBuilder.add(binding.getParameter());
        return true;
    }
}
