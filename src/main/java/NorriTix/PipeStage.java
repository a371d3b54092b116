package NorriTix;

/**
 * A stage of the pipeline a StageProcessor runs.
 */
interface PipeStage {
}
