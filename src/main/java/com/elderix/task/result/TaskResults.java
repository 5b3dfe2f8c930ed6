package com.elderix.task.result;

/**
 * The values of a group of tasks, in the order the tasks were given to the group.
 */
public class TaskResults {

    /**
     * The value one task of the group resolved with.
     */
    public static class Result {

        private final Object result;

        public Result(Object result) {
            this.result = result;
        }

        public Object getResult() {
            return result;
        }
    }

    private final Result[] results;

    public TaskResults(int size) {
        this.results = new Result[size];
    }

    public void set(int index, Object result) {
        results[index] = new Result(result);
    }

    public Result get(int index) {
        return results[index];
    }
}
