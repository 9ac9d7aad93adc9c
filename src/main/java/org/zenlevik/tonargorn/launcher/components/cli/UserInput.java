package org.zenlevik.tonargorn.launcher.components.cli;

/**
 *  для разных классов от которых требуется управление на работу с текстом в компонентах
 * например класс DocFilter удаляющий старый текст в textArea
 * Приходится использовать для логики чистки старого текста свой интерфейс!
 *
 */
public interface UserInput {

    /** Возвращаем позицию стартового значения для фильтра DocFilter*/
    int getUserInputStart();

    /**Возвращаем true/false возможность очистки всего текста*/
    boolean isCanClear();
}
