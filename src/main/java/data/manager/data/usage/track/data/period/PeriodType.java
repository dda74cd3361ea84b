/*
 * Declares four reporting periods as enum constants: Today, Yesterday, Week and Month.
 */
package data.manager.data.usage.track.data.period;

public enum PeriodType {
    Today,
    Yesterday,
    Week,
    Month
}
