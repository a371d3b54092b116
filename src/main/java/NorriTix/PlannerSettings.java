package NorriTix;

/**
 * The settings a query plan is made with (QueryPlanner).
 */
public class PlannerSettings {
}
