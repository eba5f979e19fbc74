package AppHolder.WindLevelUtils.Scope.Scope.di

import AppHolder.WindLevelUtils.Scope.Scope.data.WeatherSingleHolder
import AppHolder.WindLevelUtils.Scope.Scope.data.source.DataSource
import u66f1u307fu307fu66f1u304du307fu307fu66f1u307fu66f1.u30bbu304du30bbu30bb.u30bbu304du30bbu30bb.u304du307fu307fu304du30bb.u66f1u66f1u307fu307fu30bbu66f1u30bbu307fu304du304d

object ViewModelSingleDefinition : (u66f1u66f1u307fu307fu30bbu66f1u30bbu307fu304du304d, u66f1u307fu307fu66f1u304du307fu307fu66f1u307fu66f1.u30bbu304du30bbu30bb.u30bbu304du30bbu30bb.u307fu66f1u66f1u66f1.u66f1u66f1u307fu307fu30bbu66f1u30bbu307fu304du304d) -> WeatherSingleHolder {
    /**
     * The second argument is never read; only the first is used to obtain the DataSource.
     */
    override fun invoke(thisSingle: u66f1u66f1u307fu307fu30bbu66f1u30bbu307fu304du304d, it: u66f1u307fu307fu66f1u304du307fu307fu66f1u307fu66f1.u30bbu304du30bbu30bb.u30bbu304du30bbu30bb.u307fu66f1u66f1u66f1.u66f1u66f1u307fu307fu30bbu66f1u30bbu307fu304du304d): WeatherSingleHolder {
        // Every call builds a new WeatherSingleHolder around the DataSource returned for that
        // class, with both other lookup arguments null.
        return WeatherSingleHolder(thisSingle.セみ曱みきみみ(DataSource::class, null, null))
    }
}
