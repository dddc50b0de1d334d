package com.apptimize;

// Whether the condition node being walked applies to the pipeline's api key.
class FeatureFlag extends Converter<Condition, Boolean> {
    private ExperimentPipeline pipeline;

    FeatureFlag() {
        super(Condition.class, true);
    }

    @Override
    protected Boolean convert(Condition condition) {
        return pipeline == null || condition.appliesTo(pipeline.getApiKey());
    }

    static ExperimentPipeline setPipeline(FeatureFlag flag, ExperimentPipeline pipeline) {
        flag.pipeline = pipeline;
        return pipeline;
    }
}
