package app.holidays

/** The national holiday providers that build their list with app.holidays.builder.HolidayBuilder. */
abstract class AccountBaseConfig : ItemRepository()
