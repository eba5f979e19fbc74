package lib.common.core.core.core.model

/**
 * Base of the app's models: a model tells whether it holds usable data.
 */
abstract class BaseModel {

    /** True when the model holds nothing usable; subclasses say what that means for them. */
    open fun isInvalid(): Boolean = false
}
